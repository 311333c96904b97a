/*
 * Ignores its arguments and returns null on every call.
 */
package com.midedor.flurry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetSendEventsOnPauseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		return null;
	}

}
