/*
 * Hands the device's Android API level back to the AIR caller as an int FREObject, first passing
 * the level and the release string to ExtensionContext.logEvent.
 */
package com.midedor.googleplaygames.functions;

import air.com.luyt.TestFacebookAndroid.ExtensionContext;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetVersionNameFunction implements FREFunction {

	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject objectToReturn = null;
		try
		{
			// The value returned is the numeric API level; the release string is only logged.
			int sdk = Build.VERSION.SDK_INT;
			// This reads SDK_INT again instead of using sdk, and both give the same value because
			// it is a fixed build constant.
			ExtensionContext.logEvent(String.valueOf(Build.VERSION.SDK_INT));
			ExtensionContext.logEvent(String.valueOf(Build.VERSION.RELEASE));
			objectToReturn = FREObject.newObject(sdk);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return objectToReturn;		
	}
}
