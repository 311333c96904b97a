/*
 * Holds the terms configuration that one download produced, in a final public field that only the
 * constructor sets.
 */
package com.velteno.libterms.http;

import com.velteno.libterms.model.TermsConfig;

/**
 * The result of one configuration download.
 */
public final class TermsConfigurationDownloadResult {
	public final TermsConfig termsConfiguration;

	public TermsConfigurationDownloadResult(TermsConfig termsConfiguration) {
		this.termsConfiguration = termsConfiguration;
	}
}
