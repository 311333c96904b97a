package com.velteno.liboffers.http;

/**
 * Downloads queued offer images, a few at a time, and reports each to the result handler on the
 * main thread.
 */
public interface OfferImageDownloadController {

    void queueImageDataToDownloadForOffer(ImageDownloadResourceDetails imageDownloadResourceDetails);

    void setResultHandler(OfferImageDataClientResultHandler resultHandler);

    void setMaxConcurrentDownloads(int maxNumberOfConcurrentDownloads);

    interface OfferImageDataClientResultHandler {

        /**
         * cacheExpiryTime is how long the image may be kept, in ms.
         */
        void imageDownloaded(Long offerId, byte[] imageData, String imageUrl, String imageName, Long cacheExpiryTime);

        void imageDownloadFailed(Long offerId, String imageUrl, String imageName);
    }
}
