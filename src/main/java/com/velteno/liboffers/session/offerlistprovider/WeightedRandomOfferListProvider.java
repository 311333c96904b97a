/*
 * Hands out the stored offers as a fresh weighted random ordering on each getOffers call. The list
 * from initWithOffers is kept by reference. getOffers draws indexes from randomIndexForOffers and
 * adds each offer the first time it comes up until every position is filled, so offers with a
 * higher weighted priority tend to be placed earlier. A null or empty list yields an immutable
 * empty list. One static Random serves all instances.
 */
package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class WeightedRandomOfferListProvider implements OfferListProvider
{
    private static final Random random = new Random();
    private List<Offer> offerList;

    @Override
    public void initWithOffers(List<Offer> offers)
    {
        offerList = offers;
    }

    @Override
    public List<Offer> getOffers()
    {
        final List<Offer> balancedOfferList;
        if(offerList != null && !offerList.isEmpty() )
        {
            final int numberOfOffers = offerList.size();
            balancedOfferList = new ArrayList<Offer>(numberOfOffers);

            while (balancedOfferList.size() < numberOfOffers)
            {
                final int randomOfferIndex = this.randomIndexForOffers(offerList);
                // contains compares with equals, so an offer drawn again is skipped and the loop
                // simply draws once more.
                if (!balancedOfferList.contains(offerList.get(randomOfferIndex)))
                {
                    balancedOfferList.add(offerList.get(randomOfferIndex));
                }
            }

            if (balancedOfferList.size() != offerList.size()) throw new IllegalStateException("Should have equal source and destination offer list length");

        }
        else
        {
            return Collections.emptyList();
        }


        return balancedOfferList;
    }

    private int randomIndexForOffers(List<Offer> offers)
    {
        int idx;

        if (offers.size() == 1)
        {
            idx = 0;
        }
        else
        {
            int[] weights = new int[offers.size()];

            // Priorities are scaled to integers; missing priorities count as 1.0, small ones are clamped to 0.05
            for (Offer offer : offers)
            {
                final int weight;
                if(offer.getWeightedPriority() != null)
                {
                    if(offer.getWeightedPriority() < 0.05)
                    {
                        // The clamped priority is stored back on the offer, so it stays raised
                        // after this call.
                        offer.setWeightedPriority(0.05);
                    }
                    // A priority of 0.25 becomes a share of 2500, while an offer without a
                    // priority gets 10000.
                    weight = (int) (offer.getWeightedPriority() * 10000);
                    weights[offers.indexOf(offer)] = weight;
                }
                else
                {
                    weight = 10000;
                    weights[offers.indexOf(offer)] = weight;
                }
            }

            int totalWeight = 0;

            for (int weightIndex = 0; weightIndex < offers.size(); weightIndex++)
            {
                totalWeight += weights[weightIndex];
            }

            if (totalWeight <= 0) throw new IllegalStateException("Total weight should always be > 0");

            // nextInt excludes its bound, so randNum runs from 0 to totalWeight - 2; with shares
            // 10000 and 2500 that is 0 to 12498.
            int randNum = random.nextInt(totalWeight - 1);

            for (idx = 0; idx < offers.size() && randNum >= 0; ++idx)
            {
                randNum -= weights[idx];
            }

            // The loop stops one past the offer whose share took randNum below zero, hence the
            // step back. With shares 10000 and 2500, randNum 10500 ends at idx 2 and picks offer
            // 1.
            idx--;

            if (idx >= offers.size() || idx < 0) throw new IllegalStateException("Returned index must be within the bounds of the array [idx" + idx + "][randNum" + randNum + "]");

        }
        return idx;
    }
}
