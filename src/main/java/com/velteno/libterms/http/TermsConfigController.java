/*
 * Contract for fetching a terms configuration: configure with initWithConfig, then call
 * startDownloadTermsConfig, whose outcome goes to the listener; getCurrentTermsConfig afterwards
 * returns the config obtained.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

public interface TermsConfigController {

    public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharePrefs, boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage);

    public void startDownloadTermsConfig(TermsConfigControllerListener listener);

    public TermsConfig getCurrentTermsConfig();


    /**
     * Receives either the downloaded config or a failure reason, and that reason can be null.
     */
    interface TermsConfigControllerListener {
        void termsDownloadFailed(String reason);

        void termsDownloaded(TermsConfig termsConfig);
    }
}
