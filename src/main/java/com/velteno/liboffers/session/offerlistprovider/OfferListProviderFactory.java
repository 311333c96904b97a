/*
 * Chooses the offer ordering for a rotation algorithm. Only WEIGHTED_RANDOM returns
 * WeightedRandomOfferListProvider. Every other value, including UNKNOWN, ROUND_ROBIN,
 * COMPLETELY_RANDOM and the default branch, returns OrderedListOfferListProvider, which hands
 * offers back in their given order.
 */
package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.OfferConfig;

public class OfferListProviderFactory
{
    public static OfferListProvider providerForRotationAlgorithm( final OfferConfig.RotationAlgorithm rotationAlgorithm )
    {
        final OfferListProvider offerListProvider;

        // A null algorithm makes the switch throw NullPointerException before any branch runs.
        switch( rotationAlgorithm )
        {
            case UNKNOWN:
                offerListProvider = new OrderedListOfferListProvider();
                break;
            case ORDERED_LIST:
                offerListProvider = new OrderedListOfferListProvider();
                break;
            case ROUND_ROBIN:
                offerListProvider = new OrderedListOfferListProvider();
                break;
            case COMPLETELY_RANDOM:
                offerListProvider = new OrderedListOfferListProvider();
                break;
            case WEIGHTED_RANDOM:
                offerListProvider = new WeightedRandomOfferListProvider();
                break;
            default:
                offerListProvider = new OrderedListOfferListProvider();
        }

        return offerListProvider;
    }
}
