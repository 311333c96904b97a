/*
 * Receives a callback as each offer is displayed, closed, activated or released, with the offer
 * and an asset dictionary; OfferGUIController hands an implementation to the GUI at initialise.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

public interface OfferGuiTelemetryHandler
{
    public void offerWasDisplayedWithData(Offer offerData, HashMap<String, Object> assetDictionary);

    public void offerWasClosedWithData(Offer offerData, HashMap<String, Object> assetDictionary);

    public void offerWasActivatedWithData(Offer offerData, HashMap<String, Object> assetDictionary);

    public void offerWasReleasedWithData(Offer offerData, HashMap<String, Object> assetDictionary);
}
