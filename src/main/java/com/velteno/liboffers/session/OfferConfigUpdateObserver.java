package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Told of every new offer config.
 */
public interface OfferConfigUpdateObserver
{
    void offerConfigUpdated(OfferConfig offerConfig);
}
