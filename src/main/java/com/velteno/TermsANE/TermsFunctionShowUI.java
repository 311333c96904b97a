/*
 * Handles showTermsUI by asking the context's TermsWrapper, created on demand, to show the terms
 * UI on the UI thread. It returns null, and failures, including a missing wrapper, are logged only
 * at debug level and not reported back to ActionScript.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TermsFunctionShowUI implements FREFunction {


    public static final String KEY = "showTermsUI";
    public static final String LOG_TAG = "TermsFunctionShowUI";


    public TermsFunctionShowUI(){
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        try {

            Log.i(LOG_TAG, "Invoked showTermsUI");

            TermsContext ctx = (TermsContext) context;
            TermsWrapper termsWrapper = ctx.getTermsWrapper();

            termsWrapper.showTermsUIOnUIThread();

        } catch (Exception e) {
            Log.d(LOG_TAG, "Failed to display Terms UI: " + e);
        }

        return null;
    }


}
