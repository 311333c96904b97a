/*
 * Lists the queries and actions an offer GUI uses to pull offer data and report activation or
 * release to its session. OfferGUIController forwards each call to a weakly held session,
 * returning false, 0 or null once it is gone.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;
import java.util.HashMap;

public interface OfferGuiSession
{
    public boolean offerDataAvailable();

    public int remainingNewOffersToDisplay();

    public boolean hasOfferBeenDisplayed(String offerId);

    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> offerTypeNames);

    public boolean areOffersWithCountReadyInOrder(Integer numberOfOffers, ArrayList<String> offerTypeNames);

    public OfferConfig getOfferConfig();

    public void activateOfferWithData(Offer offerData, HashMap<String, Object> assetDictionary);

    public void offerWasReleasedWithData(Offer offerData, HashMap<String, Object> assetDictionary);
}
