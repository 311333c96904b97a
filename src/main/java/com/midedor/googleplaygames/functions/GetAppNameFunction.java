/*
 * Looks up the user-visible label of the app that hosts the calling activity and returns it to the
 * AIR caller as a string FREObject, logging the package name and the label along the way.
 */
package com.midedor.googleplaygames.functions;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetAppNameFunction implements FREFunction {

	final int RC_UNUSED = 5001;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject objectToReturn = null;
		try
		{
			// Any failure, such as a missing package entry, leaves the result null.
			String packName = context.getActivity().getApplication().getPackageName();
			// Flags 0 asks for no extra package data, because only applicationInfo is read below.
			PackageInfo packageInfo = context.getActivity().getPackageManager().getPackageInfo(packName, 0);
			String appName = packageInfo.applicationInfo.loadLabel(context.getActivity().getPackageManager()).toString();
			Log.d("googleplayane", "packname: " + packName);
			Log.d("googlePlayane","appname: " + appName);
			objectToReturn = FREObject.newObject(appName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return objectToReturn;
		
	}

}
