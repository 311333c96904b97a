/*
 * Holds an offer list set by initWithOffers and returns an ordering of it from getOffers.
 */
package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

public interface OfferListProvider
{
    void initWithOffers( List<Offer> offerList );
    List<Offer> getOffers();
}
