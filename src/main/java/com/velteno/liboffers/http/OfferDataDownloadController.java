/*
 * Declares an offer-data download that reports back through a listener, which receives either the
 * downloaded data with a cache expiry time or an error message.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;

public interface OfferDataDownloadController {

    void downloadOfferData(String offerServerUrl, OfferSession.StoreType storeType,OfferDataDownloadControllerListener listener, String countryIsoCode, String isChildDirected);

    interface OfferDataDownloadControllerListener {

        void offerDataDownloaded(OfferData offerData, Long cacheExpiryDate);
        void offerDataDownloadFailed(String errorMessage);
    }
}
