/*
 * Native function, reading no arguments, that forwards to the shared OffersWrapper to close the
 * offers session; any failure is logged and null is returned.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionCloseSession implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionCloseSession";
    
    public static final String KEY = "closeOffersSession";
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            OffersContext ctx = (OffersContext) context;
            // getOffersWrapper creates a wrapper if none exists, so closing before initialising
            // still builds one first.
            OffersWrapper offersWrapper = ctx.getOffersWrapper();

            offersWrapper.closeOffersSessionOnUIThread();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to close Offer session" + e);
        }
        
        return null;
    }

}
