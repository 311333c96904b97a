/*
 * Holds terms setup in static fields that every wrapper instance shares, then lets a caller build
 * a Terms object and check its status through plain boolean getters. Calls must come in order:
 * initTermsNDKWrapperFromJava stores the activity and settings, then initTerms asks TermsFactory
 * for a Terms instance with this wrapper as its listener, and only then do the display methods
 * start the intents that Terms supplies. Listener callbacks only set flags, which the getters and
 * isDialogStillDisplayed report. resetCallbackBooleans clears the flags, and both initTerms and
 * displayDialog call it.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TermsNDKWrapper implements TermsListener
{
    /**
     * Static, so all wrapper instances share it. Once it is non-null, the static setup has run,
     * and isInitialized checks this field alone.
     */
    private static Activity activity = null;
    private static TermsUIConfig uiConfig;
    private static Terms.TermsComplianceLevel complianceLevel;
    private static String resourcePackageName;

    /**
     * Null until initTerms succeeds. Each display method throws and logs instead of showing
     * anything while this is null.
     */
    private Terms terms;
    /**
     * The four flags below are set to true only by the matching listener callbacks and set back to
     * false only by resetCallbackBooleans.
     */
    private boolean pendingDialogDisplayCalled;
    private boolean criteriaMetCalled;
    private boolean criteriaNotMetCalled;
    private boolean countryIsRealNameSensitiveCalled;

    /**
     * Passes a null resource package on, so a later initTerms uses the TermsFactory overload
     * without a package name.
     */
    public static void initTermsNDKWrapperFromJava(Activity inActivity,
            TermsUIConfig inTermsUiConfig, Terms.TermsComplianceLevel inTermsComplianceLevel)
    {
        Log.d("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + inActivity + "][uiConfig " + inTermsUiConfig
                + "][compliance " + inTermsComplianceLevel + "]");
        initTermsNDKWrapperFromJava(inActivity, inTermsUiConfig, inTermsComplianceLevel, null);
    }

    public static void initTermsNDKWrapperFromJava(Activity inActivity,
            TermsUIConfig inTermsUiConfig, Terms.TermsComplianceLevel inTermsComplianceLevel, String inResourcePackageName)
    {
        Log.d("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + inActivity + "][uiConfig " + inTermsUiConfig
                + "][compliance " + inTermsComplianceLevel + "][pkg " + inResourcePackageName + "]");
        // A null activity throws and leaves the earlier static values as they were. Otherwise all
        // four values are replaced together, so the three-argument form also clears a package name
        // set before.
        if (inActivity != null) {
            activity = inActivity;
            uiConfig = inTermsUiConfig;
            complianceLevel = inTermsComplianceLevel;
            resourcePackageName = inResourcePackageName;
        } else {
            Log.e("TermsNDKWrapper", "initTermsNDKWrapperFromJava - no context set!");
            throw new IllegalArgumentException("activity must be set");
        }
    }

    /**
     * This only shows whether the static setup stored an activity. It says nothing about whether
     * initTerms has built a Terms object.
     */
    public boolean isInitialized()
    {
        if (activity != null) {
            Log.d("TermsNDKWrapper", "isInitialized - true");
            return true;
        } else {
            Log.d("TermsNDKWrapper", "isInitialized - false");
            return false;
        }
    }

    public boolean initTerms(boolean preCoppa)
    {
        Log.d("TermsNDKWrapper", "initTerms [preCoppa " + preCoppa + "]");
        // The reset comes before the activity check, so the flags are cleared even when this
        // returns false.
        resetCallbackBooleans();
        if (activity == null) {
            Log.e("TermsNDKWrapper", "isInitialized - no activity");
            return false;
        } else {
            // Clearing the field first means a failed factory call makes this return false instead
            // of keeping a previous instance.
            terms = null;
            try {
                if (resourcePackageName != null) {
                    terms = TermsFactory.getInstance(activity, this, preCoppa, complianceLevel, uiConfig, resourcePackageName);
                } else {
                    terms = TermsFactory.getInstance(activity, this, preCoppa, complianceLevel, uiConfig);
                }
            } catch (Throwable t) {
                Log.e("TermsNDKWrapper", "isInitialized - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
            }
            Log.d("TermsNDKWrapper", "isInitialized [terms " + terms + "]");
            return terms != null;
        }
    }

    public void displayDialog()
    {
        Log.d("TermsNDKWrapper", "displayDialog");
        // The catch also takes the IllegalStateExceptions thrown just below, so a caller gets no
        // exception and cannot tell from this call that nothing was shown.
        try {
            if (activity == null) {
                throw new IllegalStateException("No root context set before displaying the dialog");
            } else if (terms == null) {
                throw new IllegalStateException("Terms not initialized");
            } else {
                // The flags are cleared before the launch, so isDialogStillDisplayed returns true
                // until a callback arrives for this showing.
                resetCallbackBooleans();
                Intent intent = terms.intentForTermsDialogActivity();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Throwable t) {
            Log.e("TermsNDKWrapper", "displayDialog - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
        }
    }

    /**
     * True until a pending-display, criteria-met or criteria-not-met callback arrives. It is also
     * true right after a reset, before any dialog is shown.
     */
    public boolean isDialogStillDisplayed()
    {
        // The real-name-sensitive flag is left out, so that callback alone leaves the result true.
        boolean isDisplayed = !pendingDialogDisplayCalled && !criteriaMetCalled && !criteriaNotMetCalled;
        Log.d("TermsNDKWrapper", "isDialogStillDisplayed [" + isDisplayed + "]");
        return isDisplayed;
    }

    /**
     * Makes the same two checks as displayDialog but does not reset the callback flags. The same
     * holds for the privacy policy and licence methods below.
     */
    public void displayTermsOfService()
    {
        Log.d("TermsNDKWrapper", "displayTermsOfService");
        try {
            if (activity == null) {
                throw new IllegalStateException("No root context set before displaying the dialog");
            } else if (terms == null) {
                throw new IllegalStateException("Terms not initialized");
            } else {
                Intent intent = terms.intentForTermsOfService();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Throwable t) {
            Log.e("TermsNDKWrapper", "displayTermsOfService - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
        }
    }

    public void displayPrivacyPolicy()
    {
        Log.d("TermsNDKWrapper", "displayPrivacyPolicy");
        try {
            if (activity == null) {
                throw new IllegalStateException("No root context set before displaying the dialog");
            } else if (terms == null) {
                throw new IllegalStateException("Terms not initialized");
            } else {
                Intent intent = terms.intentForPrivacyPolicy();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Throwable t) {
            Log.e("TermsNDKWrapper", "displayPrivacyPolicy - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
        }
    }

    public void displayEndUserLicenseAgreement()
    {
        Log.d("TermsNDKWrapper", "displayEndUserLicenseAgreement");
        try {
            if (activity == null) {
                throw new IllegalStateException("No root context set before displaying the dialog");
            } else if (terms == null) {
                throw new IllegalStateException("Terms not initialized");
            } else {
                Intent intent = terms.intentForEndUserLicenseAgreement();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Throwable t) {
            Log.e("TermsNDKWrapper", "displayEndUserLicenseAgreement - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
        }
    }

    /**
     * Public, so a caller can also clear the flags itself before polling again.
     */
    public void resetCallbackBooleans()
    {
        criteriaMetCalled = false;
        criteriaNotMetCalled = false;
        pendingDialogDisplayCalled = false;
        countryIsRealNameSensitiveCalled = false;
    }

    /**
     * The callbacks never clear one another, so after several callbacks more than one flag can be
     * true at once.
     */
    @Override
    public void ageVerificationCriteriaMet()
    {
        criteriaMetCalled = true;
    }

    @Override
    public void ageVerificationCriteriaNotMet()
    {
        criteriaNotMetCalled = true;
    }

    @Override
    public void ageVerificationPendingDialogDisplay()
    {
        pendingDialogDisplayCalled = true;
    }

    @Override
    public void countryIsRealNameSensitive()
    {
        countryIsRealNameSensitiveCalled = true;
    }

    /**
     * These getters return the raw flags, which stay set until the next reset, initTerms or
     * displayDialog.
     */
    public boolean ageVerificationCriteriaMetCallbackCalled()
    {
        return criteriaMetCalled;
    }

    public boolean ageVerificationCriteriaNotMetCallbackCalled()
    {
        return criteriaNotMetCalled;
    }

    public boolean ageVerificationPendingDialogDisplayCallbackCalled()
    {
        return pendingDialogDisplayCalled;
    }

    public boolean countryIsRealNameSensitiveCallbackCalled()
    {
        return countryIsRealNameSensitiveCalled;
    }
}
