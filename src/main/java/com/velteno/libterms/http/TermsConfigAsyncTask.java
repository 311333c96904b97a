/*
 * Runs one terms-config download off the main thread and reports it on the main thread.
 * doInBackground checks the parameters, drives a blocking TermsConfigControllerImpl with this task
 * as its listener, and returns the config that controller holds. The listener callbacks here only
 * record the failure reason. onPostExecute then hands the result, or that reason, to the listener
 * from the parameters.
 */
package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigAsyncTask extends AsyncTask<TermsConfigAsyncTaskParams, Integer, TermsConfig> implements TermsConfigController.TermsConfigControllerListener {

    TermsConfigController controller;
    TermsConfigController.TermsConfigControllerListener listener;
    String failureReason;

    @Override
    protected TermsConfig doInBackground(TermsConfigAsyncTaskParams... params) {
        TermsConfigAsyncTaskParams thisParams = params[0];

        // Missing values are rejected before any network work; ageWhenAccepted is not checked and
        // may be null.
        if (thisParams.appId == null || thisParams.appId.isEmpty()) throw new IllegalArgumentException("No appId");

        if (thisParams.endpoint == null || thisParams.endpoint.isEmpty())
            throw new IllegalArgumentException("No endpoint");

        if (thisParams.sdkVersion == null || thisParams.sdkVersion.isEmpty())
            throw new IllegalArgumentException("No sdkVersion");

        if (thisParams.listener == null) throw new IllegalArgumentException("No listener");

        if (thisParams.sharedData == null) throw new IllegalArgumentException("No sharedPrefs");

        if (thisParams.complianceLevel == null) throw new IllegalArgumentException("No complianceLevel");

        if (thisParams.acceptLanguage == null || thisParams.acceptLanguage.isEmpty()) {
            throw new IllegalArgumentException("No acceptLanguage");
        }

        // Kept in a field because onPostExecute runs later on the main thread and needs it.
        listener = thisParams.listener;

        controller = new TermsConfigControllerImpl();
        // The activity argument is null. The controller blocks until the request finishes and has
        // called back this task.
        controller.initWithConfig(thisParams.endpoint, thisParams.sdkVersion, thisParams.appId, thisParams.sharedData, thisParams.preCoppa, thisParams.ageWhenAccepted, thisParams.complianceLevel, null, thisParams.acceptLanguage);
        controller.startDownloadTermsConfig(this);

        return controller.getCurrentTermsConfig();
    }

    @Override
    protected void onPostExecute(TermsConfig termsConfigResult) {
        // A null result means the download failed, and failureReason was set by
        // termsDownloadFailed during doInBackground.
        if (termsConfigResult != null) {
            listener.termsDownloaded(termsConfigResult);
        } else {
            listener.termsDownloadFailed(failureReason);
        }
    }

    @Override
    public void termsDownloadFailed(String reason) {
        failureReason = reason;
    }

    @Override
    public void termsDownloaded(TermsConfig termsConfig) {
        failureReason = null;
    }
}
