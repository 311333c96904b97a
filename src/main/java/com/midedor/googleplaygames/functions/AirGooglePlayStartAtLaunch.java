/*
 * Reads a boolean from the first argument and calls initUDID. If the boolean is true, it starts
 * the sign-in activity with the flag as an extra.
 */
package com.midedor.googleplaygames.functions;

import air.com.luyt.TestFacebookAndroid.Extension;
import air.com.luyt.TestFacebookAndroid.ExtensionContext;
import air.com.luyt.TestFacebookAndroid.SignInActivity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AirGooglePlayStartAtLaunch implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		ExtensionContext.logEvent("AirGooglePlayStartAtLaunch");
		boolean shouldStartSignInFlow = false;
		try {
			shouldStartSignInFlow = args[0].getAsBool();
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or unreadable first argument ends the call here, before initUDID runs.
			return null;
		}

		Extension.context.initUDID();

		if (shouldStartSignInFlow) {
			Intent intent = new Intent(context.getActivity()
					.getApplicationContext(), SignInActivity.class);
			// This extra is only put when the flag is true.
			intent.putExtra("shouldStartSignInFlow", shouldStartSignInFlow);
			context.getActivity().startActivity(intent);
		}

		return null;
	}

}
