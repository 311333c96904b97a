/*
 * Blocking controller that does the download on the calling thread. initWithConfig validates and
 * stores the settings, reads the stored country code and accepted version from SharedData, and
 * builds a Restlet service for the endpoint. startDownloadTermsConfig maps the compliance level to
 * its path word, calls the service, keeps the result and reports it to the listener.
 * initWithConfig must come first, as the download reads the fields and service it sets.
 */
package com.velteno.libterms.http;

import android.app.Activity;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.TermsConfigRestletServiceController;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerImpl implements TermsConfigController {

    private TermsConfigRESTService restService = null;
    private TermsConfig currentTermsConfig;
    private TermsConfigController.TermsConfigControllerListener listener;
    /**
     * Localized message of the last exception from the service, passed to the listener on failure;
     * it can be null.
     */
    private String errorMessage;
    private String appId;
    private String sdkVersion;
    private boolean preCoppa;
    private Terms.TermsComplianceLevel complianceLevel;
    private SharedData sharedData;
    private String countryCode;
    private Integer currentVersion;
    private Integer ageWhenAccepted;
    private String acceptLanguage;

    @Override
    public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharedData, boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel complianceLevel, Activity activity, String acceptLanguage) {

        if (endpoint == null || endpoint.isEmpty()) {
            throw new IllegalArgumentException("No endpoint");
        }
        if (sdkVersion == null || sdkVersion.isEmpty()) {
            throw new IllegalArgumentException("No sdkVersion");
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("No appId");
        }
        if (sharedData == null) {
            throw new IllegalArgumentException("No sharedData");
        }
        if (complianceLevel == null) {
            throw new IllegalArgumentException("No coppaCompliance or not one of the three");
        }
        if (acceptLanguage == null) {
            throw new IllegalArgumentException("No accept language");
        }

        // Fields must be set before loadSharedState, which reads sharedData.
        this.sdkVersion = sdkVersion;
        this.appId = appId;
        this.sharedData = sharedData;
        this.preCoppa = preCOPPA;
        this.ageWhenAccepted = ageWhenAccepted;
        this.complianceLevel = complianceLevel;
        this.acceptLanguage = acceptLanguage;

        // loads the stored country code and accepted version
        loadSharedState();
        // restlet service
        restService = new TermsConfigRestletServiceController();
        restService.initialiseWithURL(endpoint);
    }

    @Override
    public void startDownloadTermsConfig(TermsConfigController.TermsConfigControllerListener listener) {
        this.listener = listener;

        String confString = null;
        // complianceLevel is non-null after initWithConfig; any other constant reaches the default
        // IllegalStateException, thrown before any request and outside the catch below.
        switch (complianceLevel) {
            case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
                confString = "ageGated";
                break;

            case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
                confString = "ageSensitive";
                break;

            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
                confString = "fullyCompliant";
                break;

            default:
                throw new IllegalStateException("Dodgy compliance level");
        }

        Log.d("Terms", "Device language for HTTP 'accept-language' Header: " + acceptLanguage);

        // Every Throwable from the service, including ResourceException and the
        // IllegalStateException for a null body, is caught here, so failure reaches the listener
        // instead of the caller.
        try {
            currentTermsConfig = restService.downloadConfig(countryCode, currentVersion, sdkVersion, appId, "Android", preCoppa, ageWhenAccepted, confString, acceptLanguage);
        } catch (Throwable e) {
            errorMessage = e.getLocalizedMessage();
        }


        // With no listener, the outcome is visible only through getCurrentTermsConfig.
        if (this.listener != null) {
            if (currentTermsConfig != null) {
                this.listener.termsDownloaded(currentTermsConfig);
            } else {
                this.listener.termsDownloadFailed(errorMessage);
            }
        }
    }

    @Override
    public TermsConfig getCurrentTermsConfig() {
        return currentTermsConfig;
    }

    private void loadSharedState() {

        sharedData.loadStoredConfig();

        countryCode = sharedData.getCountryCode();
        currentVersion = sharedData.getVersionUserAccepted();

        // A stored -1 becomes null, which downloadConfig sends as version 0; a stored 3 is sent as
        // "3".
        if (currentVersion != null && currentVersion == -1) {
            currentVersion = null;
        }
    }
}
