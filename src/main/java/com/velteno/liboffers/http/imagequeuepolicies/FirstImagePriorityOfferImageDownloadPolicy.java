/*
 * Builds the queue of image downloads for a list of offers so that every offer's first image is
 * requested before any offer's later images. offerImageResourcesToRequest makes two passes over
 * the same offer list. One pass takes index 0 of each offer's image bundles and the other takes
 * index 1 onward, and the results are joined in that order. Each entry pairs the offer id with the
 * image URL and name. A null offer list gives an empty queue.
 */
package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.http.ImageDownloadResourceDetails;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferImageData;

import java.util.ArrayList;
import java.util.List;

public final class FirstImagePriorityOfferImageDownloadPolicy implements OfferImageQueueDownloadPolicy {

  private final List<Offer> offerList;

  public FirstImagePriorityOfferImageDownloadPolicy(final List<Offer> offerList) {
    this.offerList = offerList;
  }

  @Override
  public List<ImageDownloadResourceDetails> offerImageResourcesToRequest() {

    final List<ImageDownloadResourceDetails> imageData;

    if (offerList == null) {
      imageData = new ArrayList<>(0);
    } else {

      // Example: offer A with images a0, a1, a2 and offer B with b0, b1 give a0, b0, a1, a2, b1.
      final List<ImageDownloadResourceDetails> firstImageResources = getFirstImageResourceFromAllOffers();
      final List<ImageDownloadResourceDetails> allButFirstImageResources = getAllButFirstImageResourcesFromAllOffers();

      imageData = new ArrayList<>(firstImageResources.size() + allButFirstImageResources.size());
      imageData.addAll(firstImageResources);
      imageData.addAll(allButFirstImageResources);
    }

    return imageData;
  }

  private List<ImageDownloadResourceDetails> getFirstImageResourceFromAllOffers() {
    final List<ImageDownloadResourceDetails> imageData = new ArrayList<>(offerList.size());
    for (final Offer offer : offerList) {
      final List<OfferImageData> imageBundles = offer.getImageBundles();
      // Offers with null or empty bundles add nothing, so this pass yields at most one entry per
      // offer, which matches the list's initial capacity.
      if (imageBundles != null && !imageBundles.isEmpty()) {
        final OfferImageData imageBundleData = imageBundles.get(0);
        final ImageDownloadResourceDetails data = new ImageDownloadResourceDetails(
            offer.getId(),
            imageBundleData.getImageUrl(),
            imageBundleData.getImageName()
        );
        imageData.add(data);
      }
    }

    return imageData;
  }

  private List<ImageDownloadResourceDetails> getAllButFirstImageResourcesFromAllOffers() {
    final List<ImageDownloadResourceDetails> imageData = new ArrayList<>(offerList.size());

    for (final Offer offer : offerList) {
      final List<OfferImageData> imageBundles = offer.getImageBundles();
      if (imageBundles != null && imageBundles.size() > 1) {
        // Starting at 1 skips the image the first pass already queued, so no bundle entry is
        // queued twice.
        for (int index = 1; index < imageBundles.size(); index++) {
          final OfferImageData imageBundleData = imageBundles.get(index);
          final ImageDownloadResourceDetails data = new ImageDownloadResourceDetails(
              offer.getId(),
              imageBundleData.getImageUrl(),
              imageBundleData.getImageName()
          );
          imageData.add(data);
        }
      }
    }

    return imageData;
  }
}
