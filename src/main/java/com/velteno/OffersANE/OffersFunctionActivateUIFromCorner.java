/*
 * Native function that reads a corner number from the first argument, defaulting to 0 when that
 * argument is null. It then asks the context's shared OffersWrapper to show the offers UI from
 * that corner with a fixed frame interval of 1.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OffersFunctionActivateUIFromCorner implements FREFunction {

    public static final String LOG_TAG = "OffersFunctionActivateUIFromCorner";
    
    public static final String KEY = "activateOffersUIFromCorner";
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Log.i(LOG_TAG, "Invoked " + KEY);
            
            int corner = 0;
            int frameInterval = 1;
            
            // With no arguments, args[0] throws an index exception; the outer catch logs it and
            // the call returns null.
            FREObject parameter = args[0];
            
            if (parameter != null) {
                corner = parameter.getAsInt();
            } else {
                Log.w(LOG_TAG, "Failed to obtain corner parameter");
            }
            
            OffersContext ctx = (OffersContext) context;
            OffersWrapper offersWrapper = ctx.getOffersWrapper();

            // Use default frame interval
            offersWrapper.activateOffersUIOnUIThread(corner, frameInterval);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to activate Offers UI from corner: " + e);
        }
        
        return null;
    }
}
