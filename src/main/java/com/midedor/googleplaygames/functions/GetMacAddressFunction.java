/*
 * Returns the MAC address from the Wi-Fi connection info. It returns null when the Wi-Fi service
 * is missing or any step throws.
 */
package com.midedor.googleplaygames.functions;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetMacAddressFunction implements FREFunction
{

	final int RC_UNUSED = 5001;
	
	@Override
	public FREObject call(FREContext FREcontext, FREObject[] args)
	{
		
		try
		{
			   WifiManager wifiManager = (WifiManager) FREcontext.getActivity().getSystemService(Context.WIFI_SERVICE);
		    	if (wifiManager != null)
		    	{
				    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				    // A null connection info throws here and is caught below, giving null.
				    String mac = wifiInfo.getMacAddress();
				    return FREObject.newObject(mac);
		    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
