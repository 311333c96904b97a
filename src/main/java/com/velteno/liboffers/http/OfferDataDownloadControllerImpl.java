/*
 * Downloads offer data from the offer server and reports the outcome to a listener on the main
 * thread. The public entry builds request parameters from the device, the app and the user id. The
 * package-level overload then stores the listener weakly, creates a fresh REST service controller
 * and retries the download up to HTTPUtils.DEFAULT_NUMBER_OF_RETRIES times. It finally posts
 * either the data or the last error message to the main looper. The listener, the service
 * controller and the failure reason are instance fields reset on each download, so downloads
 * running at the same time on one instance share them.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.http.REST.OfferDataDownloadResult;
import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.http.REST.Restlet.OfferDataRestletServiceController;
import com.velteno.liboffers.http.utils.HTTPUtils;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OfferDataDownloadControllerImpl implements OfferDataDownloadController {

    @RootContext
    Context context;

    @Bean
    UuidManager uuidManager;

    /**
     * Held weakly so a pending download does not keep its listener alive; if the listener is
     * collected before the result arrives, the result is only logged.
     */
    private WeakReference<OfferDataDownloadControllerListener> listener = new WeakReference<>(null);

    private OfferDataRESTService offerDataRESTServiceController = null;

    /**
     * Set when an attempt throws, and cleared when a download starts.
     */
    private String downloadFailedReason;

    /**
     * Any error while building parameters or downloading is reported as a failure. If it happens
     * before the new listener is stored, for a null listener or a rejected store type, the failure
     * goes to the listener of an earlier call, or nowhere.
     */
    @Override
    @Background
    public void downloadOfferData(String offerServerUrl, OfferSession.StoreType storeType,OfferDataDownloadControllerListener listener, String countryIsoCode, String isChildDirected) {
        try {
            OffersLog.d("Offers", "Connecting to url "+offerServerUrl);
            OfferDataRequestParameters headerParams = new OfferDataRequestParameters(context, offerServerUrl, storeType, uuidManager.getUuid(), countryIsoCode, isChildDirected);
            downloadOfferData(headerParams, listener);
        } catch (Throwable t) {
            onOfferDataDownloadFailed("Error downloading Offer data: "+t);
        }
    }

    void downloadOfferData(OfferDataRequestParameters headerParams, OfferDataDownloadControllerListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("Invalid Listener");
        }

        setListener(listener);
        // Cleared so that a reason left from an earlier download is not reported for this one.
        downloadFailedReason = null;
        createRESTServiceController(headerParams);

        OfferDataDownloadResult offerDataDownloadResult = doDownloadOfferData();
        // A result without an offer data container counts as a failure and is reported with the
        // last thrown message, or null if no attempt threw.
        if (offerDataDownloadResult != null && offerDataDownloadResult.getOfferDataContainer() != null) {
            onOfferDataDownloaded(headerParams.baseUrl, offerDataDownloadResult);
        } else {
            onOfferDataDownloadFailed(downloadFailedReason);
        }
    }

    private void setListener(OfferDataDownloadControllerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private void createRESTServiceController(OfferDataRequestParameters headerParams) {
        offerDataRESTServiceController = new OfferDataRestletServiceController(headerParams);
    }

    /**
     * Runs at least once and stops after a result with a container or once the attempt count
     * reaches the retry limit. If the limit were 3 and every attempt threw, attempts 1, 2 and 3
     * would run and null would be returned; a limit of 0 or 1 still gives one attempt.
     */
    private OfferDataDownloadResult doDownloadOfferData() {

        int retryAttempts = 0;
        OfferDataDownloadResult result = null;

        do {
            try {
                result = offerDataRESTServiceController.downloadOfferData();
            } catch (Throwable t) {
                OffersLog.e("Offers", "Error downloading offer data (attempt " + (retryAttempts + 1) + "): " + t);
                // Overwritten by each attempt that throws, so the last thrown message is the one
                // reported.
                downloadFailedReason = t.getLocalizedMessage();
            }
        }
        while (++retryAttempts < HTTPUtils.DEFAULT_NUMBER_OF_RETRIES && (result == null || result.getOfferDataContainer() == null));

        return result;

    }

    /**
     * Reads the weak reference once and captures the listener in the runnable, so the callback
     * still runs if the reference clears before the main thread reaches it.
     */
    private void onOfferDataDownloaded(String offerServerUrl, final OfferDataDownloadResult result) {
        try {
            OffersLog.d("Offers", "Offer data download complete [URL "+offerServerUrl+"]");

            final OfferDataDownloadControllerListener listener = this.listener.get();
            if (listener != null) {
                OffersLog.d("Offers", "Informing handler of offer data download finished");

                Runnable listenerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The container is non-null here because downloadOfferData calls this only
                        // after checking it.
                        listener.offerDataDownloaded(result.getOfferDataContainer().getData(), result.getCacheExpiryTime());
                    }
                };
                // we should be posting to the main thread
                Handler mainThreadHandler = new Handler(context.getMainLooper());
                mainThreadHandler.post(listenerRunnable);
            }
            else {
                OffersLog.d("Offers", "Listener not available after offer data download completion");
            }
        }
        catch (Throwable t) {
            OffersLog.e("Offers", "Error occurred whilst calling onOfferDataDownloaded: "+t);
        }
    }

    private void onOfferDataDownloadFailed(final String reason) {
        try {
            OffersLog.d("Offers", "Failed to download offer data [reason "+reason+"]");

            final OfferDataDownloadControllerListener listener = this.listener.get();
            if (listener != null) {
                OffersLog.d("Offers", "Informing listener of offer data download ");

                Runnable listenerRunnable = new Runnable() {

                    @Override
                    public void run() {
                        listener.offerDataDownloadFailed(reason);
                    }
                };
                // we should be posting to the main thread
                Handler mainThreadHandler = new Handler(context.getMainLooper());
                mainThreadHandler.post(listenerRunnable);
            }
            else {
                OffersLog.d("Offers", "Listener not available after offer data download completion");
            }
        }
        catch (Throwable t) {
            OffersLog.e("Offers", "Error occurred whilst calling onOfferDataDownloadFailed: "+t);
        }
    }
}
