/*
 * Context for the "offers" type that exposes seven named functions to the runtime and owns one
 * OffersWrapper shared by all of them. Each function casts its context to this class and calls
 * getOffersWrapper. On first use that method builds the wrapper from the current Activity, and
 * afterwards it returns the cached one. dispose asks the wrapper to close its session and then
 * drops it.
 */
package com.velteno.OffersANE;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class OffersContext extends FREContext {

    private static final String LOG_TAG = "OffersContext";
    
    /**
     * Null until the first getOffersWrapper call and again after dispose; if creation fails it
     * stays null, so each later call retries.
     */
    private OffersWrapper offersWrapper = null;
    
    public OffersContext(String extensionName) {
        Log.i(LOG_TAG, "Creating context - " + extensionName);
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Log.i(LOG_TAG, "Creating function Map");
        
        // Each key is the function's KEY constant, the name the runtime calls it by; a function
        // not put into this map cannot be invoked.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        
        functionMap.put(OffersFunctionInitialiseSession.KEY, new OffersFunctionInitialiseSession());
        functionMap.put(OffersFunctionCloseSession.KEY, new OffersFunctionCloseSession());
        functionMap.put(OffersFunctionActivateUIFromCorner.KEY, new OffersFunctionActivateUIFromCorner());
        functionMap.put(OffersFunctionDeactivateUI.KEY, new OffersFunctionDeactivateUI());
        functionMap.put(OffersFunctionSetFrameInterval.KEY, new OffersFunctionSetFrameInterval());
        functionMap.put(OffersFunctionSetUpdateMethod.KEY, new OffersFunctionSetUpdateMethod());
        functionMap.put(OffersFunctionIsSupported.KEY, new OffersFunctionIsSupported());
        
        return functionMap;
    }

    @Override
    public void dispose() {
        Log.i(LOG_TAG, "Dispose context");
        
        disposeOfOffersWrapper();
    }

    private void disposeOfOffersWrapper() {
        if (offersWrapper != null) {
            offersWrapper.closeOffersSessionOnUIThread();
            offersWrapper = null;
        }
    }
    
    public OffersWrapper getOffersWrapper() {
        if (offersWrapper == null) {
            offersWrapper = createOffersWrapper();
        }
        
        return offersWrapper;
    }
    
    /**
     * Any Throwable, including the missing-Activity case, is logged and yields null, so a caller's
     * method call on the result throws and is logged by that caller's own catch.
     */
    private OffersWrapper createOffersWrapper() {
        OffersWrapper wrapper = null;
        
        try {
            Log.d(LOG_TAG, "Creating OffersWrapper");
            
            Activity activity = getActivity();
            
            if (activity == null) {
                throw new IllegalStateException("Activity is invalid");
            }
            
            wrapper = new OffersWrapper(activity, this);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to create OffersWrapper: " + e);
        }
        
        return wrapper;
    }
}
