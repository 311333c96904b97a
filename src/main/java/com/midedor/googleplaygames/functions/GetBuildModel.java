/*
 * Returns the build model string from the shared extension context as an FREObject.
 */
package com.midedor.googleplaygames.functions;

import air.com.luyt.TestFacebookAndroid.Extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetBuildModel implements FREFunction {

	final int RC_UNUSED = 5001;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject objectToReturn = null;
		
		try
		{
			objectToReturn = FREObject.newObject(Extension.context.getBuildModel());
		}
		catch (FREWrongThreadException e1)
		{
			// Only the wrong-thread failure is caught, and the caller then receives null.
			e1.printStackTrace();
		}
			return objectToReturn;
		
	}

}
