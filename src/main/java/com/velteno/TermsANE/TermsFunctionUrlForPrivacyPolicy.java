/*
 * Returns the privacy policy URL from the TermsWrapper to ActionScript as a string. A null wrapper
 * result, a wrapper that could not be created, or a failure building the FREObject each leave the
 * return value null after logging.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TermsFunctionUrlForPrivacyPolicy implements FREFunction {


    public static final String KEY = "urlForPrivacyPolicy";
    public static final String LOG_TAG = "TermsFunctionUrlForPrivacyPolicy";


    public TermsFunctionUrlForPrivacyPolicy(){
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {


        FREObject object = null;

        try {

            Log.i(LOG_TAG, "Invoked urlForPrivacyPolicy");

            TermsContext ctx =  (TermsContext) context;
            TermsWrapper termsWrapper = ctx.getTermsWrapper();

            String result = termsWrapper.urlForPrivacyPolicy();
            // A null URL is not wrapped, so ActionScript receives null.
            if(result != null) {
                object = FREObject.newObject(result);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception occured: " +e);
        }

        return object;
    }
}
