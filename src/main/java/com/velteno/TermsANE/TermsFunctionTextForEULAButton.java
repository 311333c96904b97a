/*
 * Returns the EULA button text from the TermsWrapper to ActionScript as a string. Callers receive
 * null when the wrapper returns null, when it could not be created, or when building the FREObject
 * throws.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TermsFunctionTextForEULAButton implements FREFunction {


    public static final String KEY = "textForEULAButton";
    public static final String LOG_TAG = "TermsFunctionTextForEULAButton";


    public TermsFunctionTextForEULAButton(){
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject object = null;

        try {

            Log.i(LOG_TAG, "Invoked textForEULAButton");

            TermsContext ctx =  (TermsContext) context;
            TermsWrapper termsWrapper = ctx.getTermsWrapper();

            String result = termsWrapper.textForEULAButton();
            // A null result is left as a null return value rather than being wrapped as an
            // ActionScript string.
            if(result != null) {
                object = FREObject.newObject(result);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception occurred: " +e);
        }

        return object;
    }
}
