/*
 * Reorders an offer's image bundles into a weighted random sequence. assetListFromOffer rejects a
 * null offer and passes any non-empty list to randomlyWeightAssets. That method keeps drawing
 * indexes from randomIndexForAssets and appends each asset only the first time it is drawn, until
 * the result is as long as the source. Heavier assets are more likely to be drawn early, so they
 * tend to come first. One static Random is shared by every instance.
 */
package com.velteno.liboffers.session.assetlistprovider;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferImageData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomAssetListProviderImpl implements AssetListProvider
{

    private static final Random random = new Random();

    public WeightedRandomAssetListProviderImpl()
    {

    }

    @Override
    public List<OfferImageData> assetListFromOffer( Offer offer )
    {
        if( offer == null ) { throw new IllegalArgumentException("Offer is invalid"); }

        List<OfferImageData> assetList =  offer.getImageBundles();

        // A null or empty bundle list is returned as is, so callers may get null back.
        if(assetList != null && assetList.size() != 0)
        {
            assetList = randomlyWeightAssets(assetList);
        }

        return assetList;

    }

    private List<OfferImageData> randomlyWeightAssets(List<OfferImageData> sourceAssetList)
    {
        final Integer numberOfAssets = sourceAssetList.size();
        final List<OfferImageData> assetList = new ArrayList<OfferImageData>(numberOfAssets);

        while(assetList.size() < numberOfAssets)
        {
            final int randomAssetIndex = randomIndexForAssets(sourceAssetList);
            final OfferImageData sourceObject = sourceAssetList.get(randomAssetIndex);

            if(!assetList.contains(sourceObject))
            {
                assetList.add(sourceObject);
            }
        }

        if(sourceAssetList.size() != assetList.size()) throw new IllegalArgumentException("Should have equal source and dest asset list length");

        return assetList;
    }

    private int randomIndexForAssets(List<OfferImageData> assets)
    {
        final int index;

        if(assets.size() == 1)
        {
            index = 0;
        }
        else
        {
            final int[] weights = new int[assets.size()];

            // Weights are scaled to integers; missing weights count as 1.0, small ones are clamped to 0.05
            for(OfferImageData asset : assets)
            {
                final int weight;
                if(asset.getWeight() != null)
                {
                    if(asset.getWeight() < 0.05)
                    {
                        // The clamp is written back into the asset, so the raised weight stays
                        // after this call.
                        asset.setWeight(0.05);
                    }
                    weight = (int) (asset.getWeight() * 10000);
                }
                else
                {
                    weight = 10000;
                }
                weights[assets.indexOf(asset)] = weight;
            }

            int totalWeight = 0;

            for(int weightIndex = 0; weightIndex < assets.size(); weightIndex ++)
            {
                totalWeight += weights[weightIndex];
            }

            if(!(totalWeight >= 0)) throw new IllegalArgumentException("Total weight should always be > 0");

            // nextInt excludes its bound, so randNum runs from 0 to totalWeight - 2; with weights
            // 2.0 and 1.0 the shares are 20000 and 10000, the total is 30000, and randNum falls in
            // 0 to 29998.
            int randNum = random.nextInt(totalWeight -1);

            int idx;
            // Shares are subtracted until randNum goes negative, which leaves the loop index one
            // past the chosen asset; that is why it is decremented. With shares 20000 and 10000,
            // randNum 25000 gives 5000 after the first asset and -5000 after the second, so idx
            // ends at 2 and becomes 1; any value below 20000 picks asset 0.
            for (idx = 0; idx < assets.size() && randNum >= 0; ++idx) {
                randNum -= weights[idx];
            }
            idx --;

            if(!(idx < assets.size() && idx >= 0)) throw new IllegalArgumentException("Returned index must be within the bounds of the array [idx +" + idx +"][randNum " + randNum +"]");

            index = idx;
        }

        return index;
    }
}
