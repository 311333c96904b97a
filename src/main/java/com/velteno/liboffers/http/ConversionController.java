/*
 * Declares the conversion-tracking calls: changing the server URL and posting start and store
 * events, each of which reports its outcome through the given CallbackContainer.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

public interface ConversionController {

    void updateConversionServerUrl(String newUrl);

    void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer, String sdkKey, String targetBundleId);

    void postStoreEvent(CallbackContainer<String> callbackContainer, String sdkKey, String sourceBundleId, String targetBundleId, String campaignId, String reason, String revenue);

}
