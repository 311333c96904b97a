package com.velteno.liboffers.session.assetlistprovider;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferImageData;

import java.util.List;

/**
 * Chooses the images an offer shows, in order.
 */
public interface AssetListProvider
{
    List<OfferImageData> assetListFromOffer(Offer offer);
}
