/*
 * Keeps the list passed to initWithOffers by reference and returns that same list from getOffers,
 * or an immutable empty list when nothing or null was set.
 */
package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.Collections;
import java.util.List;

public class OrderedListOfferListProvider implements OfferListProvider
{
    private List<Offer> offerList;

    @Override
    public void initWithOffers(List<Offer> offerList)
    {
        this.offerList = offerList;
    }

    @Override
    public List<Offer> getOffers()
    {
        if(this.offerList != null)
        {
            return this.offerList;
        }

        return Collections.emptyList();
    }
}
