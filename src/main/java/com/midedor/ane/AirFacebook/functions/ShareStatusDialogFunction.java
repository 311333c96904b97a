/*
 * Opens the share dialog activity and returns null. The callback name read from the first argument
 * is passed to it as an intent extra.
 */
package com.midedor.ane.AirFacebook.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.midedor.ane.AirFacebook.ShareDialogActivity;

public class ShareStatusDialogFunction extends BaseFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		
		// call back
		String callback  = getStringFromFREObject(args[0]);
		
		// open the share dialog activity
		Intent intent = new Intent(context.getActivity().getApplicationContext(), ShareDialogActivity.class);
		// The key is the activity's extraPrefix plus ".callback", so the activity must read that
		// same combined key.
		intent.putExtra(ShareDialogActivity.extraPrefix+".callback", callback);
		
		context.getActivity().startActivity(intent);
		
		return null;
	}
}
