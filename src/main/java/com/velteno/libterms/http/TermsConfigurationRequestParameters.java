/*
 * Holds the values for one configuration request in mutable public fields. The public constructor
 * derives them from a Context and SharedData, while fromConfig takes them as explicit arguments.
 * Both routes map the compliance level to its request string and copy the stored country code,
 * accepted version and age, replacing any null with "unknown" or 0.
 */
package com.velteno.libterms.http;

import android.content.Context;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;

public final class TermsConfigurationRequestParameters {

	public String endpoint;
	public String sdkVersion;
	public String acceptLanguage;
	/**
	 * Always "Android" and not settable, whichever construction route is used.
	 */
	public final String platform = "Android";
	public String appId;
	public String countryCode;
	public String complianceLevelString;
	public Boolean preCOPPA;
	public Integer currentVersion;
	public Integer ageWhenAccepted;
	
    /**
     * Package-private so that fromConfig can fill the fields one by one.
     */
    TermsConfigurationRequestParameters() {
    }

    /**
     * sharedData must already have loaded its stored config, because
     * getResourcePackageNameOrDefault and the getters used by applySharedData read it.
     */
    public TermsConfigurationRequestParameters(Context context, SharedData sharedData, String endpoint, boolean preCOPPA, Terms.TermsComplianceLevel complianceLevel) {
        this.endpoint = endpoint;
        this.sdkVersion = ServerConfig.getCombinedSDKAndAPIString();
        this.appId = DeviceUtils.getApplicationName(context);
        this.preCOPPA = preCOPPA;
        this.acceptLanguage = LocalisationResourceUtils.languageCodeFromLocalisationFiles(context, sharedData.getResourcePackageNameOrDefault());
        // A null level throws NullPointerException when the switch runs.
        this.applyComplianceLevel(complianceLevel);
        this.applySharedData(sharedData);
    }

    /**
     * The parameters TermsConfigController.initWithConfig describes: the stored values, with the
     * given age when there is one.
     */
    static TermsConfigurationRequestParameters fromConfig(String endpoint, String sdkVersion, String appId, SharedData sharedData,
            boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel complianceLevel, String acceptLanguage) {
        final TermsConfigurationRequestParameters parameters = new TermsConfigurationRequestParameters();
        parameters.endpoint = endpoint;
        parameters.sdkVersion = sdkVersion;
        parameters.appId = appId;
        parameters.preCOPPA = preCOPPA;
        parameters.acceptLanguage = acceptLanguage;
        parameters.applyComplianceLevel(complianceLevel);
        // Reloads from storage, which discards any unsaved changes held in sharedData before the
        // values are copied.
        sharedData.loadStoredConfig();
        parameters.applySharedData(sharedData);
        // A given age overrides the stored one, so a stored 0 with an argument of 15 yields 15;
        // null keeps the stored value, or 0.
        if (ageWhenAccepted != null) {
            parameters.ageWhenAccepted = ageWhenAccepted;
        }
        return parameters;
    }

    void applyComplianceLevel(Terms.TermsComplianceLevel complianceLevel) {
        // Any constant not listed here reaches the default branch and throws.
        switch (complianceLevel) {
            case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
                this.complianceLevelString = "ageGated";
                break;
            case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
                this.complianceLevelString = "ageSensitive";
                break;
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
                this.complianceLevelString = "fullyCompliant";
                break;
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
                this.complianceLevelString = "fullyCompliantChildSafeContent";
                break;
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
                this.complianceLevelString = "fullyCompliantAdultContent";
                break;
            default:
                throw new IllegalStateException("Invalid compliance level");
        }
    }

	void applySharedData(SharedData sharedData) {
		countryCode = sharedData.getCountryCode();
		// A missing country code is sent as "unknown".
		if (countryCode == null) {
			countryCode = "unknown";
		}
		
		currentVersion = sharedData.getVersionUserAccepted();
		if (currentVersion == null) {
			// Null values mean nothing was accepted, so the version and the age both fall back to
			// 0.
			currentVersion = 0;
		}
		
		ageWhenAccepted = sharedData.getAgeOfUserOnAccept();
		if (ageWhenAccepted == null) {
			ageWhenAccepted = 0;
		}
		
	}
}
