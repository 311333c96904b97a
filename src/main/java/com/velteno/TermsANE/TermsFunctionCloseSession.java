/*
 * Handles closeTermsSession by fetching the context's TermsWrapper, creating it if needed, and
 * asking it to close its session on the UI thread; it returns null in every case.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TermsFunctionCloseSession implements FREFunction {


    public static final String KEY = "closeTermsSession";
    public static final String LOG_TAG = "TermsFunctionCloseSession";


    public TermsFunctionCloseSession(){
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        try {

            Log.i(LOG_TAG, "Invoked closeTermsSession");

            TermsContext ctx = (TermsContext) context;
            // If the wrapper cannot be created this is null, and the resulting exception on the
            // next line is caught and logged.
            TermsWrapper termsWrapper = ctx.getTermsWrapper();

            termsWrapper.closeTermsSessionOnUIThread();

        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to close Terms session: " + e);
        }

        return null;
    }


}
