/*
 * Native function that reads a theme string from the first argument and a store-type integer from
 * the third. Either value falls back to "universal" or 0 when its argument is null. Both are then
 * passed to the shared OffersWrapper to start a session, and any exception is logged with null
 * returned.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionInitialiseSession implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionInitialiseSession";
    
    public static final String KEY = "initialiseOffersSession";

    private static final String DEFAULT_THEME = "universal";
    private static final int DEFAULT_STORE_TYPE = 0;
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            String theme = DEFAULT_THEME;
            int storeType = DEFAULT_STORE_TYPE;
            
            FREObject parameter = args[0];
            
            if (parameter != null) {
                theme = parameter.getAsString();
            } else {
                Log.w(LOG_TAG, "Failed to obtain theme parameter");
            }
            
            // The store type comes from the third argument, so a call must pass at least three
            // values; otherwise the index error is logged and no session starts.
            parameter = args[2];
            
            if (parameter != null) {
                storeType = parameter.getAsInt();
            } else {
                Log.w(LOG_TAG, "Failed to obtain store type parameter");
            }

            // The cast assumes this function is registered only on an OffersContext.
            OffersContext ctx = (OffersContext) context;
            OffersWrapper offersWrapper = ctx.getOffersWrapper();
            
            offersWrapper.initialiseOffersSessionOnUIThread(theme, storeType);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Fialed to initialise Offer session: " + e);
        }
        
        return null;
    }

}
