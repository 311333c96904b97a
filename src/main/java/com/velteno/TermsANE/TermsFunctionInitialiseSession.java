/*
 * Handles initialiseTermsSession by reading the pre-COPPA flag from the first argument and the
 * compliance level from the third. Either falls back to its default when that argument is null,
 * and the wrapper then starts a session on the UI thread.
 */
package com.velteno.TermsANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TermsFunctionInitialiseSession implements FREFunction{


    public static final String KEY = "initialiseTermsSession";
    public static final String LOG_TAG = "TermsFunctionInitialiseSession";

    //Default behaviour
    private static int DEFAULT_COMPLIANCE_LEVEL = 1;
    /**
     * Without a compliance argument the session starts at level 1 with preCOPPA false.
     */
    private static boolean DEFAULT_PRE_COPPA = false;


    public TermsFunctionInitialiseSession() {

    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        try {

            Log.i(LOG_TAG, "Invoked initialiseTermsSession");

            int complianceLevel = DEFAULT_COMPLIANCE_LEVEL;
            boolean preCOPPA = DEFAULT_PRE_COPPA;


            // args[0] and args[2] are indexed directly, so a call with fewer than three arguments
            // throws and is caught below without starting a session. A value of the wrong type
            // also throws from getAsBool or getAsInt.
            FREObject parameter = args[0];
            if(parameter != null) {
                preCOPPA = parameter.getAsBool();
            } else {
                Log.w(LOG_TAG, "Failed to obtain preCOPPA parameter");
            }

            parameter = args[2];
            if(parameter != null) {
                complianceLevel = parameter.getAsInt();
            } else {
                Log.w(LOG_TAG, "Failed to obtain compliance level parameter");
            }


            TermsContext ctx = (TermsContext) context;
            // The second and fourth wrapper arguments are fixed here as false and null and are not
            // read from args.
            ctx.getTermsWrapper().initialiseTermsSessionOnUIThread(preCOPPA, false, complianceLevel, null);

        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to initialise Terms session: " + e);
        }

        return null;
    }
}
