package com.velteno.libterms;

import android.app.Activity;

import com.velteno.libterms.ui.TermsActivityObservable;

import java.lang.ref.WeakReference;

/**
 * Creates terms sessions. Each call starts a new session, which replaces the one made before: that
 * one no longer hears the terms screen, so an accept is reported once. A session that fails to
 * build replaces nothing.
 */
public final class TermsFactory {

	private static WeakReference<TermsImpl> current = new WeakReference<TermsImpl>(null);

	private TermsFactory() {}

	public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String resourcePackageName) {
		TermsImpl terms = new TermsImpl(activity, listener, preCoppa, complianceLevel, uiConfig, resourcePackageName);
		TermsImpl previous = current.get();
		if (previous != null) {
			TermsActivityObservable.getInstance().deleteObserver(previous);
		}
		current = new WeakReference<TermsImpl>(terms);
		return terms;
	}

	/**
	 * Resources are looked up in the application's own package.
	 */
	public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig) {
		return getInstance(activity, listener, preCoppa, complianceLevel, uiConfig, null);
	}
}
