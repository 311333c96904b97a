/*
 * Defines a telemetry sink for offer events: display, release, close, activation, store and web
 * page opens, interstitial open, close and click-through, embedded content opens, closes and
 * activations, session starts and purchase conversions, plus flushEvents.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.HashMap;

public interface AnalyticsPoster
{

    void logDisplayEventForOffer(Offer offer, HashMap<String, Object> parameters);
    void logReleaseEventForOffer(Offer offer, HashMap<String, Object> parameters);
    void logCloseEventForOffer(Offer offer, HashMap<String,Object> providedParams);
    void logActivateEventForOffer(Offer offer, HashMap<String, Object> parameters);
    void logAppstoreOpenEventForOffer( Offer offer, HashMap<String, Object> parameters );
    void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> parameters);

    void logInterstitialOpenEventForOffer( Offer offer, HashMap<String, Object> parameters );
    void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> providedParams);
    void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> parameters);

    void logEmbedOpenForUrl(String url);
    void logEmbedCloseForUrl(String url);
    void logEmbedActivateForGameId(String gameId);
    void logEmbedActivateForUrl(String storeUrl);
    void logEmbedActivateForFacebook();
    void logEmbedActivateForTwitter();

    void logSessionStartEventWithData( HashMap<String, String> ids );


    void logPurchaseConversionEventWithData(HashMap<String, Object> purchaseDetails);

    void flushEvents();

    /**
     * AnalyticsPostController puts a poster in the proxy's active set only when this returns true,
     * and asks again whenever the config's telemetry stream string changes.
     */
    boolean isActivatedByOfferConfig(OfferConfig offerConfig);

}
