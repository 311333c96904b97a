package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.http.ImageDownloadResourceDetails;

import java.util.List;

/**
 * The order in which offer images are requested.
 */
public interface OfferImageQueueDownloadPolicy {

    List<ImageDownloadResourceDetails> offerImageResourcesToRequest();
}
