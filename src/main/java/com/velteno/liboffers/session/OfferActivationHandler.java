/*
 * Declares how an offer is opened: a check that returns one of two dialog types for an offer,
 * activation with an asset map, and a setter for an analytics poster.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;

import java.util.HashMap;

/**
 * Opens an offer: its store page or its web page.
 */
public interface OfferActivationHandler
{
    enum DialogType
    {
        DIALOG_TYPE_NOT_REQUIRED,
        DIALOG_TYPE_OPEN_URL
    }

    DialogType isDialogRequiredForOffer(Offer offer);

    void activateOffer(Offer offer, HashMap<String, Object> assetDictionary);

    void setAnalyticsPoster(AnalyticsPoster analyticsPoster);
}
