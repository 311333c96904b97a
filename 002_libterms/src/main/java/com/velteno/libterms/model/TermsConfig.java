package com.velteno.libterms.model;

import java.io.Serializable;

/**
 * Bean filled from the JSON response by the registered Jackson converter through these setters;
 * property names have to match the response keys.
 */
public final class TermsConfig implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable; changing it makes earlier serialized
     * copies fail to deserialize.
     */
    private static final long serialVersionUID = -3808514345647651929L;

    /**
     * All fields are boxed, so a key missing from the response leaves null; check before unboxing.
     */
    private Integer ageFailureWaitTime;
    private Integer ageRequired;
    private String countryCode;
    private String eula;
    private String privacyPolicy;
    private Boolean requiresReaccept;
    private Boolean requiresTermsAccept;
    private String termsOfService;
    private Integer version;

    /**
     * Prints the full terms texts, so the debug log of downloaded data can be long.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder("TermsConfig{");
        sb.append("termsOfService='").append(termsOfService).append('\'');
        sb.append(", eula='").append(eula).append('\'');
        sb.append(", privacyPolicy='").append(privacyPolicy).append('\'');
        sb.append(", version=").append(version);
        sb.append(", requiresReaccept=").append(requiresReaccept);
        sb.append(", ageRequired=").append(ageRequired);
        sb.append(", countryCode='").append(countryCode).append('\'');
        sb.append(", requiresTermsAccept=").append(requiresTermsAccept);
        sb.append(", ageFailureWaitTime=").append(ageFailureWaitTime);
        sb.append('}');
        return sb.toString();
    }

    public String getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
    }

    public String getEula() {
        return eula;
    }

    public void setEula(String eula) {
        this.eula = eula;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getRequiresReaccept() {
        return requiresReaccept;
    }

    public void setRequiresReaccept(Boolean requiresReaccept) {
        this.requiresReaccept = requiresReaccept;
    }

    public Integer getAgeRequired() {
        return ageRequired;
    }

    public void setAgeRequired(Integer ageRequired) {
        this.ageRequired = ageRequired;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getRequiresTermsAccept() {
        return requiresTermsAccept;
    }

    public void setRequiresTermsAccept(Boolean requiresTermsAccept) {
        this.requiresTermsAccept = requiresTermsAccept;
    }

    public Integer getAgeFailureWaitTime() {
        return ageFailureWaitTime;
    }

    public void setAgeFailureWaitTime(Integer ageFailureWaitTime) {
        this.ageFailureWaitTime = ageFailureWaitTime;
    }
}
