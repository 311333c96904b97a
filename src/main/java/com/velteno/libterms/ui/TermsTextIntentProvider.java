/*
 * Builds ACTION_VIEW intents for the terms of service, the privacy policy and the EULA. Each URL
 * is taken from the first source that has one: a non-blank localised "velteno_" string in the
 * given package, then the matching URL from the TermsConfig, then a "velteno_default" string.
 * Every intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started from a context that is not an
 * activity.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.StringUtils;

public final class TermsTextIntentProvider {

    private final TermsConfig termsConfig;
    private final Context context;
    private final String packageName;

    public TermsTextIntentProvider(final TermsConfig termsConfig, final Context context, final String packageName) {
        this.termsConfig = termsConfig;
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns null when the "velteno_" string is missing in the given package.
     */
    private String getStringResource(final String subStringName) {
        String result = null;
        try {
            String stringName = "velteno_" + subStringName;
            final int stringId = context.getResources().getIdentifier(stringName, "string", packageName);
            if (stringId != 0) {
                result = context.getString(stringId);
            }
        } catch (Resources.NotFoundException ignored) {
        }
        return result;
    }

    private Intent createViewIntent(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Defers reading the config, so each getter runs only after intentForUrl has checked that
     * termsConfig is non-null.
     */
    private interface UrlSource {
        String getUrl();
    }

    private Intent intentForUrl(final String stringName, final UrlSource urlSource, final String defaultUrlStringName) {
        String localisedUrl = getStringResource(stringName);
        Intent result;
        // Example: for the terms of service, a non-blank velteno_termsOfServiceUrl wins. If it is
        // blank and the config URL is null, velteno_defaultTermsOfServiceUrl is used.
        if (StringUtils.isNotBlank(localisedUrl)) {
            result = createViewIntent(localisedUrl);
        } else if (termsConfig != null && urlSource.getUrl() != null) {
            result = createViewIntent(urlSource.getUrl());
        } else {
            // Reached when there is no localised URL and no config URL. It relies on the default
            // string resource existing.
            result = createViewIntent(getStringResource(defaultUrlStringName));

        }
        return result;
    }

    public Intent intentForTermsOfService() {
        return intentForUrl("termsOfServiceUrl", new UrlSource() {
            @Override public String getUrl() {
                return termsConfig.getTermsOfService();
            }
        }, "defaultTermsOfServiceUrl");
    }

    public Intent intentForPrivacyPolicy() {
        return intentForUrl("privacyPolicyUrl", new UrlSource() {
            @Override public String getUrl() {
                return termsConfig.getPrivacyPolicy();
            }
        }, "defaultPrivacyPolicyUrl");
    }

    public Intent intentForEndUserLicenseAgreement() {
        return intentForUrl("eulaUrl", new UrlSource() {
            @Override public String getUrl() {
                return termsConfig.getEula();
            }
        }, "defaultEulaUrl");
    }

}
