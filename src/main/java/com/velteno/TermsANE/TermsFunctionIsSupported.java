/*
 * Answers isSupported with an ActionScript true built by FREObject.newObject, without creating or
 * touching the TermsWrapper. If newObject throws FREWrongThreadException, the error is logged and
 * null is returned.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class TermsFunctionIsSupported implements FREFunction {


    public static final String KEY = "isSupported";
    public static final String LOG_TAG = "TermsFunctionIsSupported";


    public TermsFunctionIsSupported(){
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject object = null;

        try {

            Log.i(LOG_TAG, "Invoked isSupported");

            object = FREObject.newObject(true);


        } catch (FREWrongThreadException e) {
            Log.e(LOG_TAG, "Failed create new boolean for supported check: " + e);
        }

        return object;
    }


}
