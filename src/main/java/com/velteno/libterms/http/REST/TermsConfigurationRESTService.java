package com.velteno.libterms.http.REST;

import com.velteno.libterms.http.TermsConfigurationDownloadResult;

/**
 * One terms configuration request; failures are thrown.
 */
public interface TermsConfigurationRESTService {

	TermsConfigurationDownloadResult downloadConfiguration();
}
