package com.velteno.liboffers.http;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One image to download for an offer. The processing flag is claimed by the download that takes it.
 */
public final class ImageDownloadResourceDetails {
    private final Long offerId;
    private final String imageUrl;
    private final String imageName;
    private final AtomicBoolean processing = new AtomicBoolean(false);

    public ImageDownloadResourceDetails(Long offerId, String imageUrl, String imageName) {
        this.offerId = offerId;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
    }

    public Long getOfferId() {
        return offerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public AtomicBoolean getProcessing() {
        return processing;
    }
}
