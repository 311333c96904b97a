/*
 * Holds one feed download together with its cache lifetime in milliseconds, and never changes
 * after it is built.
 */
package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.OfferDataContainer;

/**
 * The offers feed and how long it may be kept, in ms.
 */
public final class OfferDataDownloadResult {
    private final OfferDataContainer offerDataContainer;
    /**
     * Boxed, so a null passed to the constructor is handed back unchanged by the getter.
     */
    private final Long cacheExpiryTime;

    public OfferDataDownloadResult(OfferDataContainer offerDataContainer, Long cacheExpiryTime) {
        this.offerDataContainer = offerDataContainer;
        this.cacheExpiryTime = cacheExpiryTime;
    }

    public OfferDataContainer getOfferDataContainer() {
        return offerDataContainer;
    }

    public Long getCacheExpiryTime() {
        return cacheExpiryTime;
    }
}
