/*
 * Runs the shared base call on the arguments, then always returns null to the caller.
 */
package com.midedor.ane.AirFacebook.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class CanPresentMessageDialogFunction extends BaseFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		
		return null;
	}
}
