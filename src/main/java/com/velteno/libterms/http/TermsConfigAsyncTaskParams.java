package com.velteno.libterms.http;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

/**
 * Plain holder of the request settings, filled by TermsConfigControllerAsyncImpl and read by
 * TermsConfigAsyncTask through package-private fields.
 */
public final class TermsConfigAsyncTaskParams {
    String endpoint;
    String sdkVersion;
    String appId;
    SharedData sharedData;
    Integer ageWhenAccepted;
    boolean preCoppa;
    TermsConfigController.TermsConfigControllerListener listener;
    Terms.TermsComplianceLevel complianceLevel;
    String acceptLanguage;
}
