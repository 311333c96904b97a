/*
 * Native function that reads an integer update method from the first argument, defaulting to 0
 * when it is null, and passes it to the shared OffersWrapper. Any exception, such as a missing or
 * non-integer argument, is logged and null is returned.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionSetUpdateMethod implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionSetUpdateMethod";
    
    public static final String KEY = "setOffersUpdateMethod";

    private static final int DEFAULT_UPDATE_METHOD = 0;
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            int method = DEFAULT_UPDATE_METHOD;
            
            // Only a null argument uses the default; an argument that is not an integer throws and
            // skips the wrapper call.
            FREObject parameter = args[0];
            
            if (parameter != null) {
                method = parameter.getAsInt();
            } else {
                Log.w(LOG_TAG, "Failed to obtain frame interval parameter");
            }
            
            OffersContext ctx = (OffersContext) context;
            OffersWrapper offersWrapper = ctx.getOffersWrapper();

            offersWrapper.setUpdateMethodOnUIThread(method);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to set Offers update method: " + e);
        }
        
        return null;
    }
}
