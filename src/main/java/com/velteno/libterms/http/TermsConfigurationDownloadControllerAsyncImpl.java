/*
 * Starts a TermsConfigurationAsyncTask and relays its callbacks to a weakly held listener. The
 * controller passes itself to the task as the listener, so it can cache a successful result before
 * forwarding it. While the parent Activity is still reachable, the task is started on that
 * Activity's UI thread; otherwise it is started on the calling thread. startDownloadTermsConfig
 * uses the parameters from the last initWithConfig call, and before any such call it passes null.
 */
package com.velteno.libterms.http;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

import android.app.Activity;

import com.velteno.libterms.model.TermsConfig;

import java.lang.ref.WeakReference;

public final class TermsConfigurationDownloadControllerAsyncImpl implements TermsConfigurationDownloadController, TermsConfigurationDownloadController.TermsConfigControllerListener {

	/**
	 * The weak reference does not keep the Activity from being collected; once it is collected,
	 * downloads start on the caller's thread instead.
	 */
	private final WeakReference<Activity> activityRef;

	/**
	 * Held weakly, so if nothing else references the listener it can be collected, and later
	 * results are then dropped silently.
	 */
	private WeakReference<TermsConfigControllerListener> listenerRef;
	
	private TermsConfig currentConfig;
	
	public TermsConfigurationDownloadControllerAsyncImpl(Activity parentActivity) {
		this.activityRef = new WeakReference<Activity>(parentActivity);
	}
	
	@Override
	public void downloadTermsConfiguration(final TermsConfigurationRequestParameters requestParameters, TermsConfigControllerListener listener) {
		
		if (listener == null) {
			throw new IllegalArgumentException("No listener");
		}
		
		// The reference is replaced on each call, so results from an earlier download still in
		// flight go to the newest listener.
		this.listenerRef = new WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener>(listener);
		Activity parentActivity = activityRef.get();
		if (parentActivity == null) {
			// Passes this controller rather than the caller's listener, so termsDownloaded can
			// store currentConfig before it relays the result.
			startAsyncTask(this, requestParameters);
		} else {
			startOnUiThread(parentActivity, this, requestParameters);
		}
	}

	private void startAsyncTask(TermsConfigControllerListener finalListener, TermsConfigurationRequestParameters requestParameters) {
		TermsConfigurationAsyncTask task = new TermsConfigurationAsyncTask(finalListener);
		task.execute(requestParameters);
	}

	private void startOnUiThread(Activity parentActivity, final TermsConfigControllerListener finalListener, final TermsConfigurationRequestParameters requestParameters) {
        parentActivity.runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				startAsyncTask(finalListener, requestParameters);
			}
		});
	}

	@Override
	public TermsConfig getCurrentTermsConfig() {
		// Null until a download succeeds; a failure leaves the previous value in place.
		return this.currentConfig;
	}

	@Override
	public void termsDownloadFailed(String error) {
		TermsConfigControllerListener listener = listenerRef.get();
		if (listener != null) {
			listener.termsDownloadFailed(error);
		}
	}
	
	@Override
	public void termsDownloaded(TermsConfig termsConfiguration) {
		this.currentConfig = termsConfiguration;
		TermsConfigControllerListener listener = listenerRef.get();
		if (listener != null) {
			listener.termsDownloaded(termsConfiguration);
		}
	}


	private TermsConfigurationRequestParameters configuredParameters;

	@Override
	public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharePrefs, boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage) {
		// fromConfig reloads sharePrefs from storage as part of building the parameters.
		configuredParameters = TermsConfigurationRequestParameters.fromConfig(endpoint, sdkVersion, appId, sharePrefs, preCOPPA, ageWhenAccepted, coppaCompliance, acceptLanguage);
	}

	@Override
	public void startDownloadTermsConfig(TermsConfigControllerListener listener) {
		downloadTermsConfiguration(configuredParameters, listener);
	}
}
