package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

import java.lang.ref.WeakReference;

/**
 * Runs the blocking download on a worker thread and reports in onPostExecute. It passes itself to
 * the blocking controller only to capture the failure reason.
 */
public final class TermsConfigurationAsyncTask extends AsyncTask<TermsConfigurationRequestParameters, Integer, TermsConfig> implements
        TermsConfigurationDownloadController.TermsConfigControllerListener {

    /**
     * Weak, so a pending task does not keep the listener alive. If the listener has been
     * collected, the result is dropped without notice.
     */
    private final WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener> listenerRef;
    private String failureReason;

    public TermsConfigurationAsyncTask(TermsConfigurationDownloadController.TermsConfigControllerListener listener) {
        super();
        this.listenerRef = new WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener>(listener);
    }

    @Override
    protected TermsConfig doInBackground(TermsConfigurationRequestParameters... params) {
        // Only the first parameter is used. Calling with none throws
        // ArrayIndexOutOfBoundsException.
        TermsConfigurationRequestParameters p = params[0];
        TermsConfigurationDownloadController download = new TermsConfigurationDownloadControllerImpl();
        download.downloadTermsConfiguration(p, this);

        return download.getCurrentTermsConfig();
    }

    @Override
    protected void onPostExecute(TermsConfig result) {
        // A null config counts as failure. It is reported with the last reason recorded, which may
        // be null.
        if (result != null) {
            this.deliverResult(result);
        }
        else {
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
        TermsConfigurationDownloadController.TermsConfigControllerListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.termsDownloaded(termsConfig);
    }

    private void notifyFailed() {
        TermsConfigurationDownloadController.TermsConfigControllerListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.termsDownloadFailed(this.failureReason);
    }

    /**
     * Called on the worker thread during doInBackground. It only records the reason; the outer
     * listener is told later in onPostExecute.
     */
    @Override
    public void termsDownloadFailed(String error) {
        this.failureReason = error;
    }

    @Override
    public void termsDownloaded(TermsConfig termsConfiguration) {
        this.failureReason = null;
    }
}
