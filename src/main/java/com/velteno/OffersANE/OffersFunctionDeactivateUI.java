/*
 * Native function, reading no arguments, that asks the shared OffersWrapper to hide the offers UI;
 * any failure is logged and null is returned.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionDeactivateUI implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionDeactivateUI";
    
    public static final String KEY = "deactivateOffersUI";
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            OffersContext ctx = (OffersContext) context;
            // If no wrapper exists yet, this call creates one before deactivating.
            OffersWrapper offersWrapper = ctx.getOffersWrapper();

            offersWrapper.deactivateOffersUIOnUIThread();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to deactivate UI" + e);
        }
        
        return null;
    }

}
