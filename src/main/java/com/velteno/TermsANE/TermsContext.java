/*
 * Implements the FREContext for the terms extension. getFunctions exposes ten FREFunction objects
 * keyed by their KEY strings, and every one except isSupported reaches native code through
 * getTermsWrapper. The TermsWrapper is created lazily from the context's activity on first request
 * and reused afterwards. dispose closes its session on the UI thread and drops it.
 */
package com.velteno.TermsANE;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class TermsContext extends FREContext {

    private final static String LOG_TAG = "TermsContext";

    /**
     * Null until first requested, after a failed creation, and after dispose.
     */
    private TermsWrapper termsWrapper = null;




    public TermsContext(String extensionName) {

        Log.i(LOG_TAG, "Creating context - " + extensionName);

    }

    @Override
    public void dispose() {

        Log.i(LOG_TAG, "Dispose context");

        disposeOfTermsWrapper();

    }


    /**
     * Closes the session through the wrapper's UI-thread path and then drops the reference, so a
     * later getTermsWrapper call builds a new wrapper.
     */
    private void disposeOfTermsWrapper() {

        if(termsWrapper != null) {
            termsWrapper.closeTermsSessionOnUIThread();
            termsWrapper = null;
        }

    }


    @Override
    public Map<String, FREFunction> getFunctions() {

        Log.i(LOG_TAG, "Creating function Map");

        // Each key is the name ActionScript uses to call that function; if two KEY values were
        // equal, the later put would replace the earlier entry.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put(TermsFunctionInitialiseSession.KEY, new TermsFunctionInitialiseSession());
        functionMap.put(TermsFunctionCloseSession.KEY, new TermsFunctionCloseSession());
        functionMap.put(TermsFunctionShowUI.KEY, new TermsFunctionShowUI());
        functionMap.put(TermsFunctionIsSupported.KEY, new TermsFunctionIsSupported());
        functionMap.put(TermsFunctionUrlForTOS.KEY, new TermsFunctionUrlForTOS());
        functionMap.put(TermsFunctionUrlForEULA.KEY, new TermsFunctionUrlForEULA());
        functionMap.put(TermsFunctionUrlForPrivacyPolicy.KEY, new TermsFunctionUrlForPrivacyPolicy());
        functionMap.put(TermsFunctionTextForTOSButton.KEY, new TermsFunctionTextForTOSButton());
        functionMap.put(TermsFunctionTextForEULAButton.KEY, new TermsFunctionTextForEULAButton());
        functionMap.put(TermsFunctionTextForPrivacyPolicyButton.KEY, new TermsFunctionTextForPrivacyPolicyButton());

        return functionMap;
    }


    /**
     * Returns null when creation fails, and because the field then stays null the next call
     * retries creation. Callers dereference the result inside their own try blocks.
     */
    public TermsWrapper getTermsWrapper() {
        if(termsWrapper == null) {
            termsWrapper = createTermsWrapper();
        }

        return termsWrapper;
    }


    /**
     * A null activity is turned into an exception so that the single catch logs it; the method
     * then returns null instead of throwing.
     */
    private TermsWrapper createTermsWrapper() {

        TermsWrapper wrapper;

        try {
            Log.d(LOG_TAG, "Creating TermsWrapper");
            Activity activity = getActivity();
            if(activity == null) {
                throw new IllegalStateException("Activity is invalid");
            }
            wrapper = new TermsWrapper(activity, this);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to create TermsWrapper: " + e);
            wrapper = null;
        }

        return wrapper;
    }


}
