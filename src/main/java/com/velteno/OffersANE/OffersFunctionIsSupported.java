/*
 * Native function that returns a new boolean true object, regardless of device or arguments.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class OffersFunctionIsSupported implements FREFunction {
    
    public static final String LOG_TAG = "OffersFunctionIsSupported";
    
    public static final String KEY = "isSupported";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject object = null;
        
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            // newObject throws FREWrongThreadException when called off the runtime's thread; in
            // that case null is returned instead of a boolean.
            object = FREObject.newObject(true);
        } catch (FREWrongThreadException e) {
            Log.e(LOG_TAG, "Failed create new boolean for supported check: " + e);
        }
        
        return object;
    }

}
