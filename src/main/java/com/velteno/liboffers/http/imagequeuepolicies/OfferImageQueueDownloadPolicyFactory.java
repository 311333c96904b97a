/*
 * Chooses the image download order for a batch of offers from the offer configuration. Only a
 * decoded policy of FIRST_IMAGE_PRIORITY selects first-image-first order. A null config,
 * OFFER_ORDER, NONE or any unrecognised policy string falls back to plain offer order.
 */
package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.List;

public final class OfferImageQueueDownloadPolicyFactory {

  private OfferImageQueueDownloadPolicyFactory() {
  }

  public static OfferImageQueueDownloadPolicy offerImageQueueDownloadPolicyForOffers(final List<Offer> offerList,
                                                                                     final OfferConfig offerConfig) {

    final OfferImageQueueDownloadPolicy policy;

    if (offerConfig == null) {
      policy = new OfferOrderOfferImageDownloadPolicy(offerList);
    } else {
      // getDecodedImageDownloadPolicy never returns null, so this switch cannot fail on a null
      // enum.
      switch (offerConfig.getDecodedImageDownloadPolicy()) {
        case FIRST_IMAGE_PRIORITY:
          policy = new FirstImagePriorityOfferImageDownloadPolicy(offerList);
          break;
        default:
          policy = new OfferOrderOfferImageDownloadPolicy(offerList);
          break;
      }
    }

    return policy;
  }
}
