/*
 * Entry point of a native extension that returns one of two contexts chosen by type string:
 * "offers" gives an OffersContext and "terms" gives a TermsContext. Each context is created on
 * first request and then cached, so repeated createContext calls with the same type return the
 * same instance until dispose releases both. An unknown type, or a constructor that throws, yields
 * null and an error log.
 */
package com.velteno.OffersANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.velteno.TermsANE.TermsContext;

public class OffersANE implements FREExtension {

    private static final String LOG_TAG = "OffersANE";
    
    private static final String CONTEXT_TYPE_ID_OFFERS = "offers";
    private static final String CONTEXT_TYPE_ID_TERMS = "terms";
    
    /**
     * Cached contexts, null until first requested and again after dispose.
     */
    private OffersContext offersContext = null;
    private TermsContext termsContext = null;
    
    @Override
    public void initialize() {
        Log.i(LOG_TAG, "Initialize");
    }

    @Override
    public FREContext createContext(String contextType) {
        Log.i(LOG_TAG, "createContext - " + contextType);
        
        FREContext theContext = null;

        if (contextType.equals(CONTEXT_TYPE_ID_OFFERS)) {
            theContext = getOrCreateOffersContext();
        } else if (contextType.equals(CONTEXT_TYPE_ID_TERMS)) {
            theContext = getOrCreateTermsContext();
        }
       
        if (theContext != null) {
            Log.i(LOG_TAG, "createContext complete");
        } else {
            Log.e(LOG_TAG, "Invalid context");
        }
        
        return theContext;
    }
    
    /**
     * A throwing constructor is logged rather than propagated, so createContext returns null, and
     * because the field stays null the next request tries again.
     */
    private FREContext getOrCreateOffersContext() {
        FREContext context = null;
        
        try {
            if (offersContext == null) {
                Log.i(LOG_TAG, "Creating context");
                offersContext = new OffersContext(CONTEXT_TYPE_ID_OFFERS);
            }
            
            context = offersContext;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Get or create context failed: " + e);
        }
        
        return context;
    }
    
    private FREContext getOrCreateTermsContext() {
        FREContext context = null;
        
        try {
            if (termsContext == null) {
                Log.i(LOG_TAG, "Creating context");
                termsContext = new TermsContext(CONTEXT_TYPE_ID_TERMS);
            }
            
            context = termsContext;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Get or create context failed: " + e);
        }
        
        return context;
    }
    
    /**
     * Disposes each cached context and then clears its field, so a later createContext call builds
     * a fresh instance.
     */
    @Override
    public void dispose() {
        Log.i(LOG_TAG, "Disposing extension");
        
        disposeOfOffersContext();
        disposeOfTermsContext();
    }

    private void disposeOfOffersContext() {
        if (offersContext != null) {
            offersContext.dispose();
            offersContext = null;
        }
    }
    
    private void disposeOfTermsContext() {
        if (termsContext != null) {
            termsContext.dispose();
            termsContext = null;
        }
    }
}
