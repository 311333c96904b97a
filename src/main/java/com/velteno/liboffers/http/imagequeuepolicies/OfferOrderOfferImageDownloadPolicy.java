/*
 * Builds the image download queue in plain offer order: all images of the first offer in bundle
 * order, then all images of the next offer, and so on. Each entry holds the offer id, image URL
 * and image name. A null offer list gives an empty queue, and offers whose bundles are null are
 * skipped.
 */
package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.http.ImageDownloadResourceDetails;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferImageData;

import java.util.ArrayList;
import java.util.List;

public final class OfferOrderOfferImageDownloadPolicy implements OfferImageQueueDownloadPolicy {

  private final List<Offer> offerList;

  public OfferOrderOfferImageDownloadPolicy(final List<Offer> offerList) {
    this.offerList = offerList;
  }

  @Override
  public List<ImageDownloadResourceDetails> offerImageResourcesToRequest() {
    final List<ImageDownloadResourceDetails> imageData;

    if (offerList == null) {
      imageData = new ArrayList<>(0);
    } else {
      // 10 is only a starting capacity; the list grows as entries are added.
      imageData = new ArrayList<>(10);

      for (final Offer offer : offerList) {
        final List<OfferImageData> imageBundles = offer.getImageBundles();
        if (imageBundles != null) {
          for (final OfferImageData imageBundleData : imageBundles) {
            final ImageDownloadResourceDetails data = new ImageDownloadResourceDetails(
                offer.getId(),
                imageBundleData.getImageUrl(),
                imageBundleData.getImageName()
            );
            imageData.add(data);

          }
        }
      }
    }

    return imageData;

  }
}
