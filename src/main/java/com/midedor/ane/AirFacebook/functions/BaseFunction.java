package com.midedor.ane.AirFacebook.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * The handling every Facebook function runs first.
 */
public class BaseFunction implements FREFunction {

	private static final String LOG_TAG = "AirFacebook";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(LOG_TAG, "call " + getClass().getSimpleName());
		return null;
	}

	/** The string value, or null when the object is missing or not a string. */
	protected String getStringFromFREObject(FREObject object) {
		try {
			return object.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
