package com.velteno.libterms.http;

/**
 * Downloads the terms configuration for the given parameters and reports to the listener.
 */
public interface TermsConfigurationDownloadController extends TermsConfigController {

	void downloadTermsConfiguration(TermsConfigurationRequestParameters requestParameters, TermsConfigControllerListener listener);
}
