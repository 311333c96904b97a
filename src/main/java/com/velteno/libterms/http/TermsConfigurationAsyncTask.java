/*
 * Runs a blocking configuration download on an AsyncTask background thread and hands the outcome
 * to the listener given at construction. In doInBackground the task makes a
 * TermsConfigurationDownloadControllerImpl and registers itself as that controller's listener, so
 * it can capture a failure reason. onPostExecute then forwards either the downloaded config or
 * that reason. The failureReason field carries state between the two callbacks, and AsyncTask runs
 * doInBackground before onPostExecute.
 */
package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigurationAsyncTask extends AsyncTask<TermsConfigurationRequestParameters, Integer, TermsConfig> implements
        TermsConfigurationDownloadController.TermsConfigControllerListener {

    /**
     * Held until the task reports, so a listener that nothing else keeps, such as the controller
     * that started the task, still hears the result.
     */
    private final TermsConfigurationDownloadController.TermsConfigControllerListener listener;
    /**
     * Written by the inner controller's callbacks on the background thread and read later in
     * onPostExecute; it is null when no reason was reported.
     */
    private String failureReason;

    public TermsConfigurationAsyncTask(TermsConfigurationDownloadController.TermsConfigControllerListener listener) {
        this.listener = listener;
    }

    @Override
    protected TermsConfig doInBackground(TermsConfigurationRequestParameters... params) {
        // Only the first parameter is used, so execute must be given at least one.
        TermsConfigurationRequestParameters p = params[0];
        TermsConfigurationDownloadController download = new TermsConfigurationDownloadControllerImpl();
        // The inner controller downloads on this thread and calls back into this task before it
        // returns, so failureReason is settled by the next line.
        download.downloadTermsConfiguration(p, this);

        // Null when every attempt failed, which makes onPostExecute take the failure path.
        return download.getCurrentTermsConfig();
    }

    @Override
    protected void onPostExecute(TermsConfig result) {
        if (result != null) {
            this.deliverResult(result);
        }
        else {
            // The reason may be null if the failing exception carried no message.
            this.handleFailure(this.failureReason);
        }
    }

    private void deliverResult(TermsConfig result) {
        this.notifyDownloaded(result);
    }

    private void handleFailure(String reason) {
        this.failureReason = reason;
        this.notifyFailed();
    }

    private void notifyDownloaded(TermsConfig termsConfig) {
        TermsConfigurationDownloadController.TermsConfigControllerListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.termsDownloaded(termsConfig);
    }

    private void notifyFailed() {
        TermsConfigurationDownloadController.TermsConfigControllerListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.termsDownloadFailed(this.failureReason);
    }

    /**
     * Records the reason only, and onPostExecute reports it later.
     */
    @Override
    public void termsDownloadFailed(String error) {
        this.failureReason = error;
    }

    @Override
    public void termsDownloaded(TermsConfig termsConfiguration) {
        // On success only the reason is cleared, because the result itself is read through
        // getCurrentTermsConfig.
        this.failureReason = null;
    }
}
