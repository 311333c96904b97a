/*
 * Downloads the terms configuration on the calling thread and reports the result to a weakly held
 * listener before it returns. It builds a REST service from the request parameters and makes up to
 * HTTPUtils.DEFAULT_NUMBER_OF_RETRIES attempts, stopping at the first result that carries a
 * configuration. Any Throwable thrown on the way is turned into a failure callback.
 * startDownloadTermsConfig relies on initWithConfig having stored the parameters first.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

import com.velteno.libterms.http.REST.Restlet.TermsConfigurationRestletServiceController;
import com.velteno.libterms.http.REST.TermsConfigurationRESTService;
import com.velteno.libterms.http.utils.HTTPUtils;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.TermsLog;

import java.lang.ref.WeakReference;

public final class TermsConfigurationDownloadControllerImpl implements TermsConfigurationDownloadController {

	private String failureReason;

	/**
	 * Starts as an empty reference, so the notify methods can call get() before any listener has
	 * been set.
	 */
	private WeakReference<TermsConfigControllerListener> listenerRef = new WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener>(null);
	private TermsConfig currentConfig;
	private TermsConfigurationRESTService restService = null;

	@Override
	public void downloadTermsConfiguration(final TermsConfigurationRequestParameters requestParameters, TermsConfigControllerListener listener) {
		try {
			this.performDownload(requestParameters, listener);
		} catch (Throwable t) {
			// This also catches a null listener: setListener throws before it replaces the
			// reference, so only a listener from an earlier call, if one is still reachable, hears
			// the failure. An exception thrown by the listener's own termsDownloaded ends up here
			// too, and that same listener then gets termsDownloadFailed. getLocalizedMessage may
			// return null.
			this.handleFailure(t.getLocalizedMessage());
		}
	}

	private void performDownload(final TermsConfigurationRequestParameters requestParameters, TermsConfigControllerListener listener) {
		setListener(listener);
		createRestService(requestParameters);
		TermsConfigurationDownloadResult r = downloadWithRetries();
		// A result without a configuration counts as a failure.
		if (r != null && r.termsConfiguration != null) {
			onDownloadComplete(requestParameters.endpoint, r);
		} else {
			// The reason is the message from the last attempt that threw; it is null, or left over
			// from an earlier call, when the attempts returned without a configuration and without
			// throwing.
			handleFailure(this.failureReason);
		}
	}
	
	private void setListener(TermsConfigControllerListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Invalid Listener");
		}
		this.listenerRef = new WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener>(listener);
	}

	private void createRestService(final TermsConfigurationRequestParameters requestParameters) {
		this.restService = new TermsConfigurationRestletServiceController(requestParameters);
	}
	
	private TermsConfigurationDownloadResult downloadWithRetries() {
		TermsConfigurationDownloadResult r = null;
		// If the retry count is zero or less, no attempt is made and r stays null.
		for (int i = 0; i < HTTPUtils.DEFAULT_NUMBER_OF_RETRIES; i++) {
			try {
				r = this.restService.downloadConfiguration();
			} catch (Throwable t) {
				TermsLog.e("Terms", "Error downloading terms configuration (attempt " + (i + 1) + "): " + t);
				// Each failed attempt overwrites the reason, so after three failures the third
				// message is the one reported.
				this.failureReason = t.getLocalizedMessage();
			}
			// If a later attempt throws, r keeps the value from the earlier attempt, so the loop
			// only ends early on a usable configuration.
			if (r != null && r.termsConfiguration != null) {
				break;
			}
		}
		return r;
	}

	private void onDownloadComplete(String endpoint, TermsConfigurationDownloadResult result) {
	    TermsLog.d("Terms", "Terms configuration download complete [URL " + endpoint + "]");
	    this.currentConfig = result.termsConfiguration;
	    this.notifyListenerDownloaded();
	}

	private void handleFailure(String reason) {
		this.failureReason = reason;
		this.notifyListenerFailed();
	}

	private void notifyListenerDownloaded() {
		TermsConfigControllerListener listener = this.listenerRef.get();
		if (listener == null) {
			return;
		}
		listener.termsDownloaded(this.currentConfig);
	}
	
	private void notifyListenerFailed() {
		TermsConfigControllerListener listener = this.listenerRef.get();
		if (listener == null) {
			return;
		}
		listener.termsDownloadFailed(this.failureReason);
	}

	@Override
	public TermsConfig getCurrentTermsConfig() {
		return this.currentConfig;
	}

	private TermsConfigurationRequestParameters configuredParameters;

	@Override
	public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharePrefs, boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage) {
		configuredParameters = TermsConfigurationRequestParameters.fromConfig(endpoint, sdkVersion, appId, sharePrefs, preCOPPA, ageWhenAccepted, coppaCompliance, acceptLanguage);
	}

	@Override
	public void startDownloadTermsConfig(TermsConfigControllerListener listener) {
		downloadTermsConfiguration(configuredParameters, listener);
	}
}
