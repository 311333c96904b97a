/*
 * Returns 2 when Wi-Fi is connected, 1 when only mobile data is connected, and 0 otherwise. It
 * returns null if querying the connectivity service fails.
 */
package com.midedor.googleplaygames.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetCurrentNetWorkTypeFunction implements FREFunction {

	final int RC_UNUSED = 5001;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject objectToReturn = null;
		try
		{
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Wi-Fi is checked first, so a device with both networks connected reports 2.
			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) 
			{
			    Log.d("GooglePlayAne", "newWorkType: 2" );
				objectToReturn = FREObject.newObject(2);
			}
			else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) 
			{
				Log.d("GooglePlayAne", "newWorkType: 1" );
				objectToReturn = FREObject.newObject(1);
			}
			else
			{
				// Any state other than CONNECTED, such as connecting, counts as no network here.
				Log.d("GooglePlayAne", "newWorkType: 0" );
				objectToReturn = FREObject.newObject(0);
			}
		}
		catch (Exception e)
		{
			// objectToReturn stays null, so the caller gets null rather than 0.
			e.printStackTrace();
		}

		return objectToReturn;
		
	}

}
