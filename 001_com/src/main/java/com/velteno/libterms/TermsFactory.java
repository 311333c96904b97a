package com.velteno.libterms;

import android.app.Activity;

/**
 * Creates terms sessions. Each call starts a new session.
 */
public final class TermsFactory {

	private TermsFactory() {}

	public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String resourcePackageName) {
		return new TermsImpl(activity, listener, preCoppa, complianceLevel, uiConfig, resourcePackageName);
	}

	/**
	 * Resources are looked up in the application's own package.
	 */
	public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig) {
		return getInstance(activity, listener, preCoppa, complianceLevel, uiConfig, null);
	}
}
