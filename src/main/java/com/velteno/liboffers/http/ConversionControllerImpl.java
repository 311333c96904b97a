/*
 * Sends conversion events to a REST service and writes the outcome into a CallbackContainer
 * instead of returning or throwing it. Each post first builds a new service controller from the
 * current server URL. It then maps a response, a thrown error, or for start events an HTTP 404
 * into the container's success, result and reason fields. updateConversionServerUrl changes the
 * URL used by later posts and re-points any controller already made. Argument checks throw
 * IllegalArgumentException before any network work.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.http.REST.Restlet.ConversionRestletServiceController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

import org.androidannotations.annotations.EBean;
import org.restlet.resource.ResourceException;

@EBean
public class ConversionControllerImpl implements ConversionController {

    private String conversionServerUrl = "http://tracker.offers.example/ConversionTracker/";

    /**
     * Null until the first post; lazyInit replaces it at the start of every post.
     */
    private ConversionRESTService conversionRESTServiceController = null;

    private void lazyInit() {
        conversionRESTServiceController = new ConversionRestletServiceController();
        conversionRESTServiceController.initialiseWithURL(conversionServerUrl);
    }

    @Override
    public void updateConversionServerUrl(String newUrl) {
        // An equal URL does nothing. newUrl must not be null, since compareTo is called on it.
        if (newUrl.compareTo(conversionServerUrl) != 0) {
            if (conversionRESTServiceController != null) {
                // conversionRESTServiceController exists, re-initialise it.
                conversionRESTServiceController.initialiseWithURL(newUrl);
            }
            conversionServerUrl = newUrl;
        }
    }

    @Override
    public void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer, String sdkKey, String targetBundleId) {

        if (callbackContainer == null) {
            throw new IllegalArgumentException("No callbackContainer");
        }

        if (sdkKey == null || sdkKey.isEmpty()) {
            throw new IllegalArgumentException("No trackingId");
        }

        if (targetBundleId == null || targetBundleId.isEmpty()) {
            throw new IllegalArgumentException("No target bundle ID");
        }

        this.lazyInit(); // create a fresh rest service controller for the current server url

        ConversionResponse conversionResponse = null;
        // Stays 0 unless the thrown error is a Restlet ResourceException, whose HTTP status code
        // replaces it.
        int errorCode = 0;

        try {
            conversionResponse = conversionRESTServiceController.startEvent(sdkKey, targetBundleId);
        } catch (Throwable t) {

            if (t instanceof ResourceException) {
                ResourceException resX = (ResourceException) t;
                errorCode = resX.getStatus().getCode();
            }

            callbackContainer.setReason(t.getLocalizedMessage());
        }

        // A 404 counts as success with a null result and a cleared reason, so callers have to
        // handle success without a ConversionResponse.
        if (errorCode == 404) {
            callbackContainer.setSuccess(true);
            callbackContainer.setReason(null);
            callbackContainer.setResult(null);

        } else if (conversionResponse == null) {
            callbackContainer.setSuccess(false);
            callbackContainer.setResult(null);
        } else {
            callbackContainer.setSuccess(true);
            callbackContainer.setResult(conversionResponse);
            callbackContainer.setReason(null);
        }
    }

    @Override
    public void postStoreEvent(CallbackContainer<String> callbackContainer, String sdkKey, String sourceBundleId, String targetBundleId, String campaignId, String facebookReferrer, String affiliateRedirectUrl) {
        if (callbackContainer == null) {
            throw new IllegalArgumentException("No callbackContainer");
        }

        if (sdkKey == null || sdkKey.isEmpty()) {
            throw new IllegalArgumentException("No trackingId");
        }

        if (targetBundleId == null || targetBundleId.isEmpty()) {
            throw new IllegalArgumentException("No target bundle ID");
        }

        if (sourceBundleId == null || sourceBundleId.isEmpty()) {
            throw new IllegalArgumentException("No source bundle ID");
        }

        this.lazyInit(); // create a fresh rest service controller for the current server url

        String conversionResponse = null;

        try {
            conversionResponse = conversionRESTServiceController.storeEvent(sdkKey, sourceBundleId, targetBundleId, campaignId, facebookReferrer, affiliateRedirectUrl);
        } catch (Throwable t) {
            callbackContainer.setReason(t.getLocalizedMessage());
        }

        if (conversionResponse == null) {
            callbackContainer.setSuccess(false);
            callbackContainer.setResult(null);
        } else {
            callbackContainer.setSuccess(true);
            callbackContainer.setResult(conversionResponse);
            callbackContainer.setReason(null);
        }
    }
}
