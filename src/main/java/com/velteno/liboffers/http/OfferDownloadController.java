/*
 * Declares the controller that downloads offers for a store from a server URL. It reports progress
 * through a listener: config updates, the chosen offer list provider, each offer, each offer image
 * with its URL, or a failure message. getCurrentOfferConfig returns the config the controller
 * currently holds.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;

public interface OfferDownloadController {

    OfferConfig getCurrentOfferConfig();

    void startDownload(String offerServerUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

    interface OfferDownloadControllerListener {

        void offerDataUpdatedWithConfig(OfferConfig offerConfig);
        void offerListProviderDetermined(OfferListProvider offerListProvider);
        void offerDownloaded(Offer offer);
        void offerDownloadControllerFailed(String errorMessage);
        void offerImageDownloaded(Long offerId, byte[] imageData, String imageUrl);
    }
}
