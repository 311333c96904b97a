/*
 * Checks the session's rules for rotating offers and ordering image downloads against three offers
 * parsed from a JSON feed. The helpers build a fresh provider or download policy for each call, so
 * no state carries over between the checks.
 */
package com.velteno.liboffers;

import com.google.gson.Gson;
import com.velteno.liboffers.http.ImageDownloadResourceDetails;
import com.velteno.liboffers.http.imagequeuepolicies.OfferImageQueueDownloadPolicyFactory;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.session.offerlistprovider.OfferListProviderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the offers session rests on, with offers read from JSON as the feed brings them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest
{
  private static List<Offer> offers()
  {
    // Offer 1 has two images, offer 2 has one, offer 3 has two; the weighted priorities 5.0, 1.0
    // and 0.5 feed only the weighted rotation.
    String feed = "{\"data\":{\"offers\":["
        + "{\"id\":1,\"type\":\"googleplay\",\"weightedPriority\":5.0,\"imageBundles\":[{\"imageUrl\":\"u/a1\",\"imageName\":\"a1\"},{\"imageUrl\":\"u/a2\",\"imageName\":\"a2\"}]},"
        + "{\"id\":2,\"type\":\"amazon\",\"weightedPriority\":1.0,\"imageBundles\":[{\"imageUrl\":\"u/b1\",\"imageName\":\"b1\"}]},"
        + "{\"id\":3,\"type\":\"weblink\",\"weightedPriority\":0.5,\"imageBundles\":[{\"imageUrl\":\"u/c1\",\"imageName\":\"c1\"},{\"imageUrl\":\"u/c2\",\"imageName\":\"c2\"}]}]}}";
    return new Gson().fromJson(feed, OfferDataContainer.class).getData().getOffers();
  }

  private static List<Long> ids(List<Offer> offers)
  {
    List<Long> ids = new ArrayList<Long>();
    for (Offer offer : offers)
    {
      ids.add(offer.getId());
    }
    return ids;
  }

  /**
   * Builds the provider for the algorithm, fills it from a fresh parse, and returns the ids in the
   * order the provider gives them.
   */
  private static List<Long> rotation(OfferConfig.RotationAlgorithm algorithm)
  {
    OfferListProvider provider = OfferListProviderFactory.providerForRotationAlgorithm(algorithm);
    provider.initWithOffers(offers());
    return ids(provider.getOffers());
  }

  /**
   * Returns the image names in the order the policy named by the string would request them.
   */
  private static List<String> imageOrder(String policy)
  {
    OfferConfig config = new OfferConfig();
    config.setImageDownloadPolicy(policy);
    List<String> names = new ArrayList<String>();
    for (ImageDownloadResourceDetails image : OfferImageQueueDownloadPolicyFactory.offerImageQueueDownloadPolicyForOffers(offers(), config)
        .offerImageResourcesToRequest())
    {
      names.add(image.getImageName());
    }
    return names;
  }

  @Test
  public void orderedRotationKeepsTheFeedOrderAndWeightedRotationShowsEachOfferOnce()
  {
    assertEquals(List.of(1L, 2L, 3L), rotation(OfferConfig.RotationAlgorithm.ORDERED_LIST));
    // Weighted order is random, so twenty rounds are run, and each one must hold every offer
    // exactly once.
    for (int round = 0; round < 20; round++)
    {
      List<Long> weighted = rotation(OfferConfig.RotationAlgorithm.WEIGHTED_RANDOM);
      assertEquals(3, weighted.size());
      assertEquals(new HashSet<Long>(List.of(1L, 2L, 3L)), new HashSet<Long>(weighted));
    }
  }

  @Test
  public void imagePoliciesOrderTheDownloads()
  {
    assertEquals(List.of("a1", "a2", "b1", "c1", "c2"), imageOrder("OFFER_ORDER"));
    // First-image priority takes each offer's first image in feed order (a1, b1, c1), then the
    // rest (a2, c2); offer order goes offer by offer.
    assertEquals(List.of("a1", "b1", "c1", "a2", "c2"), imageOrder("FIRST_IMAGE_PRIORITY"));
  }
}
