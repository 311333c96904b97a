/*
 * Serializable holder for one downloaded terms configuration; the controller fills it from the GET
 * response through the Gson converter, which matches JSON keys to these field names by default.
 * Every field is a boxed or reference type, so a key missing from the response leaves its field
 * null instead of a default value.
 */
package com.velteno.libterms.model;

import java.io.Serializable;

public final class TermsConfig implements Serializable {

            /**
             * The fixed id keeps previously serialized instances readable; changing it makes them
             * fail to deserialize with InvalidClassException.
             */
            private static final long serialVersionUID = -3808514345647651929L;

            private String termsOfService;
            private String eula;
            private String privacyPolicy;
            /**
             * Boxed numbers and flags can be null, so callers must check before unboxing, or an
             * absent value throws NullPointerException.
             */
            private Integer version;
            private Boolean requiresReaccept;
            private Integer ageRequired;
            private String countryCode;
            private Boolean requiresTermsAccept;
            private Integer ageFailureWaitTime;
            private Boolean realNameSensitive;

            @Override
            public String toString() {
                // The text contains the full terms, EULA and privacy-policy strings and every
                // field except realNameSensitive; the controller logs it at debug level after each
                // download.
                return "TermsConfig{" +
                        "termsOfService='" + termsOfService + '\'' +
                        ", eula='" + eula + '\'' +
                        ", privacyPolicy='" + privacyPolicy + '\'' +
                        ", version=" + version +
                        ", requiresReaccept=" + requiresReaccept +
                        ", ageRequired=" + ageRequired +
                        ", countryCode='" + countryCode + '\'' +
                        ", requiresTermsAccept=" + requiresTermsAccept +
                        ", ageFailureWaitTime=" + ageFailureWaitTime +
                        '}';
            }

            /**
             * Getters return the stored value as is, which is null when the response lacked the
             * key.
             */
            public String getTermsOfService() {
                return this.termsOfService;
            }

            /**
             * Setters store the value without validation, so null and any number are accepted.
             */
            public void setTermsOfService(final String termsOfService) {
                this.termsOfService = termsOfService;
            }

            public String getEula() {
                return this.eula;
            }

            public void setEula(final String eula) {
                this.eula = eula;
            }

            public String getPrivacyPolicy() {
                return this.privacyPolicy;
            }

            public void setPrivacyPolicy(final String privacyPolicy) {
                this.privacyPolicy = privacyPolicy;
            }

            /**
             * The version as sent by the server; nothing here compares it to the version given in
             * the request path.
             */
            public Integer getVersion() {
                return this.version;
            }

            public void setVersion(final Integer version) {
                this.version = version;
            }

            public Boolean getRequiresReaccept() {
                return this.requiresReaccept;
            }

            public void setRequiresReaccept(final Boolean requiresReaccept) {
                this.requiresReaccept = requiresReaccept;
            }

            public Integer getAgeRequired() {
                return this.ageRequired;
            }

            public void setAgeRequired(final Integer ageRequired) {
                this.ageRequired = ageRequired;
            }

            public String getCountryCode() {
                return this.countryCode;
            }

            public void setCountryCode(final String countryCode) {
                this.countryCode = countryCode;
            }

            public Boolean getRequiresTermsAccept() {
                return this.requiresTermsAccept;
            }

            public void setRequiresTermsAccept(final Boolean requiresTermsAccept) {
                this.requiresTermsAccept = requiresTermsAccept;
            }

            public Integer getAgeFailureWaitTime() {
                return this.ageFailureWaitTime;
            }

            public void setAgeFailureWaitTime(final Integer ageFailureWaitTime) {
                this.ageFailureWaitTime = ageFailureWaitTime;
            }

            /**
             * Read like the other flags: null means the response gave no value.
             */
            public Boolean getRealNameSensitive() {
                return this.realNameSensitive;
            }

            public void setRealNameSensitive(final Boolean realNameSensitive) {
                this.realNameSensitive = realNameSensitive;
            }
        }
