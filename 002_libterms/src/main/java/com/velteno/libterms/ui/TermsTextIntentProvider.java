package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;

/**
 * Provides intents which open pages for each different type of terms configuration
 */
public final class TermsTextIntentProvider {
    final TermsConfig termsConfig;
    final Context context;
    final String packageName;

    public TermsTextIntentProvider(TermsConfig termsConfig, Context context, String packageName) {
        this.termsConfig = termsConfig;
        this.context = context;
        this.packageName = packageName;
    }

    private String lookupVeltenoString(Context context, String name) {
        // Resolves "velteno_" + name against packageName and returns null when no such string
        // exists.
        int id = context.getResources().getIdentifier("velteno_" + name, "string", packageName);
        if (id != 0) {
            return context.getString(id);
        }
        return null;
    }

    private Intent makeViewIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent be started from a non-activity context, such as the application
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * A URL from the terms config wins over the default string resource. The privacy policy and
     * EULA methods follow the same rule.
     */
    public Intent intentForTermsOfService() {
        if (termsConfig != null && termsConfig.getTermsOfService() != null) {
            return makeViewIntent(termsConfig.getTermsOfService());
        } else {
            return makeViewIntent(lookupVeltenoString(context, "defaultTermsOfServiceUrl"));
        }
    }

    public Intent intentForPrivacyPolicy() {
        if (termsConfig != null && termsConfig.getPrivacyPolicy() != null) {
            return makeViewIntent(termsConfig.getPrivacyPolicy());
        } else {
            return makeViewIntent(lookupVeltenoString(context, "defaultPrivacyPolicyUrl"));
        }
    }

    public Intent intentForEndUserLicenseAgreement() {
        if (termsConfig != null && termsConfig.getEula() != null) {
            return makeViewIntent(termsConfig.getEula());
        } else {
            return makeViewIntent(lookupVeltenoString(context, "defaultEulaUrl"));
        }
    }
}
