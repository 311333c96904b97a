/*
 * Non-blocking controller. initWithConfig packs the settings into TermsConfigAsyncTaskParams with
 * itself as listener, and startDownloadTermsConfig launches a TermsConfigAsyncTask with them. When
 * the task finishes, it calls this object's listener methods on the main thread, which keep the
 * config and pass the result on to the caller's listener.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerAsyncImpl implements TermsConfigController, TermsConfigController.TermsConfigControllerListener {

    private TermsConfigAsyncTaskParams params;
    private TermsConfigController.TermsConfigControllerListener listener;
    private TermsConfig currentTermsConfig;
    private Activity parentActivity;

    @Override
    public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharePrefs, boolean preCOPPA, Integer ageWhenAccepted, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage) {

        params = new TermsConfigAsyncTaskParams();

        params.endpoint = endpoint;
        params.sdkVersion = sdkVersion;
        params.appId = appId;
        params.preCoppa = preCOPPA;
        params.ageWhenAccepted = ageWhenAccepted;
        params.complianceLevel = coppaCompliance;
        // The task reports to this object rather than to the caller, so termsDownloaded can store
        // the config before forwarding it.
        params.listener = this;
        params.sharedData = sharePrefs;
        params.acceptLanguage = acceptLanguage;

        parentActivity = activity;
    }

    @Override
    public void startDownloadTermsConfig(TermsConfigController.TermsConfigControllerListener listener) {

        if (listener == null) throw new IllegalArgumentException("No listener");

        this.listener = listener;
        // A new task is created each time, since an AsyncTask can run only once. When an activity
        // is given, execute is posted to its UI thread, where Android expects an AsyncTask to be
        // started.
        if (parentActivity == null) {
            new TermsConfigAsyncTask().execute(params);
        } else {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new TermsConfigAsyncTask().execute(params);
                }
            });
        }
    }

    @Override
    public TermsConfig getCurrentTermsConfig() {
        // Stays null until a successful download has been delivered through termsDownloaded.
        return currentTermsConfig;
    }

    @Override
    public void termsDownloadFailed(String reason) {
        listener.termsDownloadFailed(reason);
    }

    @Override
    public void termsDownloaded(TermsConfig termsConfig) {
        currentTermsConfig = termsConfig;
        listener.termsDownloaded(termsConfig);
    }
}
