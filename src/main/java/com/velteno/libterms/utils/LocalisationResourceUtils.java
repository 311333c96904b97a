package com.velteno.libterms.utils;

import android.content.Context;

import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsTextIntentProvider;

import java.util.Locale;

/**
 * Provides utility methods for working with the localisation string resources.
 * The terms string resources are looked up by name with a fixed prefix followed by a section of the terms string,
 * for example iAcceptLabel, inlineLink_privacyPolicy, inlineLink_eula, inlineLink_tos and language.
 */
public class LocalisationResourceUtils {

    private static final String logTag = LocalisationResourceUtils.class.getSimpleName();
    public static final String ANCHOR_START_TAG = "<a";


    /**
     * Return the language code determined from the localisation resources of the package.
     * A warning is logged when it differs from the language of the device's default locale.
     *
     * @throws IllegalArgumentException if context or packageName are null
     */
    public static String languageCodeFromLocalisationFiles(Context context, String packageName) {
        // Both checks run before any resource lookup, so a null argument fails fast instead of as
        // a NullPointerException inside Resources.
        if (context == null) {
            throw new IllegalArgumentException("Should specify context");
        }
        if (packageName == null) {
            throw new IllegalArgumentException("Should specify packageName");
        }

        // Default to "en" when the package provides no language resource
        String languageCode = "en";

        Locale current = Locale.getDefault();
        TermsLog.d(logTag, "Users current Locale: " + current);

        // getIdentifier returns 0 when the package has no "velteno_language" string, which
        // leaves the "en" default in place.
        int resourceId = context.getResources().getIdentifier("velteno_language", "string", packageName);
        if (resourceId != 0) {
            languageCode = context.getString(resourceId);
        }

        // A mismatch only logs a warning and never changes the returned code; w() logs by default,
        // unlike d() above, which stays silent.
        if (languageCode.compareTo(current.getLanguage()) != 0) {
            TermsLog.w(logTag, "Country code mismatch.  Device locale language code is " + current.getLanguage() +
                    " which differs to language code determined from resource package " + languageCode);
        }

        return languageCode;
    }



    /**
     * Builds the localised accept-terms label, turning the privacy policy, end user license agreement and
     * terms of service phrases into links to their pages.
     *
     * @param terms       The terms configuration used to resolve the link targets
     * @param packageName The package whose string resources are used
     * @return the localised accept-terms label, or null when the package has none
     */
    public static String getTermsString(TermsConfig terms, Context context, String packageName) {
        // Every lookup goes through getLocalisedString, so each name gets the "velteno_" prefix
        // and may come back null.
        String acceptTermsString = getLocalisedString(context, packageName, "iAcceptLabel");
        if (acceptTermsString == null) {
            return null;
        }

        String privacyPolicyString = getLocalisedString(context, packageName, "inlineLink_privacyPolicy");
        String endUserLicenseAgreementString = getLocalisedString(context, packageName, "inlineLink_eula");
        String termsOfServiceString = getLocalisedString(context, packageName, "inlineLink_tos");

        TermsTextIntentProvider termsTextIntentProvider = new TermsTextIntentProvider(terms, context, packageName);
        String privacyPolicyUrl = termsTextIntentProvider.intentForPrivacyPolicy().getDataString();
        String endUserLicenseAgreementUrl = termsTextIntentProvider.intentForEndUserLicenseAgreement().getDataString();
        String termsOfServiceUrl = termsTextIntentProvider.intentForTermsOfService().getDataString();

        if (StringUtils.isNotBlank(privacyPolicyString) && StringUtils.isNotBlank(privacyPolicyUrl)) {
            acceptTermsString = acceptTermsString.replace(privacyPolicyString, "<a href=\"" + privacyPolicyUrl + "\">" + privacyPolicyString + "</a>");
        }

        if (StringUtils.isNotBlank(endUserLicenseAgreementString) && StringUtils.isNotBlank(endUserLicenseAgreementUrl)) {
            acceptTermsString = acceptTermsString.replace(endUserLicenseAgreementString, "<a href=\"" + endUserLicenseAgreementUrl + "\">" + endUserLicenseAgreementString + "</a>");
        }

        if (StringUtils.isNotBlank(termsOfServiceString) && StringUtils.isNotBlank(termsOfServiceUrl)) {
            acceptTermsString = acceptTermsString.replace(termsOfServiceString, "<a href=\"" + termsOfServiceUrl + "\">" + termsOfServiceString + "</a>");
        }

        return acceptTermsString;
    }

    // Returns null when the package has no such string resource
    private static String getLocalisedString(Context context, String packageName, String resourceId) {
        String label = null;
        // The resource name is the prefix plus the section, e.g. "inlineLink_tos" looks up
        // "velteno_inlineLink_tos".
        int resId = context.getResources().getIdentifier("velteno_" + resourceId, "string", packageName);
        if (resId != 0) {
            label = context.getString(resId);
        }
        return label;
    }
}
