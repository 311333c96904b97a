/*
 * Native function that reads an integer frame interval from the first argument, defaulting to 1
 * when it is null, and passes it to the shared OffersWrapper. Any exception, such as a missing or
 * non-integer argument, is logged and null is returned.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionSetFrameInterval implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionSetFrameInterval";
    
    public static final String KEY = "setOffersFrameInterval";

    private static final int DEFAULT_FRAME_INTERVAL = 1;
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            int frameInterval = DEFAULT_FRAME_INTERVAL;
            
            // getAsInt throws for a non-integer argument, which skips the wrapper call entirely
            // rather than using the default.
            FREObject parameter = args[0];
            
            if (parameter != null) {
                frameInterval = parameter.getAsInt();
            } else {
                Log.w(LOG_TAG, "Failed to obtain frame interval parameter");
            }
            
            OffersContext ctx = (OffersContext) context;
            OffersWrapper offersWrapper = ctx.getOffersWrapper();

            offersWrapper.setFrameIntervalOnUIThread(frameInterval);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to set Offers frame interval: " + e);
        }
        
        return null;
    }
}
