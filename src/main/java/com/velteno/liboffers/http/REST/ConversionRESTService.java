package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.ConversionResponse;

/**
 * The conversion tracker's start and store events.
 */
public interface ConversionRESTService {

    void initialiseWithURL(String baseURL);

    ConversionResponse startEvent(String trackingId, String targetBundleId);

    /**
     * Returns the redirect URL the tracker answers with.
     */
    String storeEvent(String trackingId, String sourceBundleId, String targetBundleId, String imageName, String splitGroup, String affiliateRedirectUrl);
}
