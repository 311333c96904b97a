/*
 * Sends two kinds of conversion events: a session start built from the ids map the session
 * gathers, and a store event shared by app store and web page opens. init must supply the
 * ConversionController before any of these runs. Each post fills a CallbackContainer whose outcome
 * is only written to the log. The remaining AnalyticsPoster events do nothing here.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.OffersLog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.HashMap;

/**
 * Tells the conversion tracker ("o" in the config's telemetry streams) that a session started and
 * that an offer's store or web page was opened. The posts block, so they run in the background.
 * The tracking id is the advertising id, or the user id when there is none.
 */
@EBean
public class ConversionAnalyticsPoster implements AnalyticsPoster
{
    private static final String LOG_TAG = "ConversionAnalyticsPoster";

    @RootContext
    Context context;

    @Bean
    UuidManager uuidManager;

    private ConversionController conversionController;

    /**
     * Only the controller is kept; it must be set before any post, or the posts fail on a null
     * controller.
     */
    public void init(ConversionController conversionController, AnalyticsPoster posterProxy)
    {
        this.conversionController = conversionController;
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig)
    {
        // Whether this poster takes part follows the config's conversion stream flag alone.
        return offerConfig.telemetryStreamsConversionEnabled();
    }

    /**
     * Looked up again on each store event, on the background thread that runs it.
     */
    private String trackingId()
    {
        final String advertisingIdentifier = uuidManager.advertisingIdentifier();
        return advertisingIdentifier != null ? advertisingIdentifier : uuidManager.getUuid();
    }

    /**
     * The generated subclass runs this body on BackgroundExecutor; calling it on a plain instance
     * would block the caller.
     */
    @Background
    @Override
    public void logSessionStartEventWithData(HashMap<String, String> ids)
    {
        // Uses the ids the session gathered instead of asking uuidManager again. For example
        // {"uuid": "u1", "advertisingId": null} gives "u1".
        final String trackingId = ids.get("advertisingId") != null ? ids.get("advertisingId") : ids.get("uuid");
        final CallbackContainer<ConversionResponse> callback = new CallbackContainer<ConversionResponse>();
        // The log reads the container right after this call, so it shows what the controller
        // filled in during it.
        conversionController.postStartEvent(callback, trackingId, context.getPackageName());
        OffersLog.d(LOG_TAG, "Start event [success " + callback.isSuccess() + "][reason " + callback.getReason() + "]");
    }

    @Background
    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        // App store and web page opens send the same store event.
        postStoreEvent(offer, parameters);
    }

    @Background
    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        postStoreEvent(offer, parameters);
    }

    private void postStoreEvent(Offer offer, HashMap<String, Object> parameters)
    {
        // The tracker only knows offers that name a target bundle; a web offer may name none.
        if (offer.getTargetBundleId() == null || offer.getTargetBundleId().isEmpty())
        {
            return;
        }
        // Missing parameters or a missing "index" give 0. {"index": 2} passes 2 to offerImageName;
        // a non-Integer value throws ClassCastException.
        final Integer index = parameters != null && parameters.get("index") != null ? (Integer) parameters.get("index") : 0;
        final CallbackContainer<String> callback = new CallbackContainer<String>();
        conversionController.postStoreEvent(callback, trackingId(), context.getPackageName(), offer.getTargetBundleId(),
                offer.offerImageName(index), offer.getSplitGroup(), offer.getAffiliateRedirectUrl());
        OffersLog.d(LOG_TAG, "Store event [success " + callback.isSuccess() + "][redirect " + callback.getResult() + "][reason " + callback.getReason() + "]");
    }

    /**
     * This event and every empty handler below it are not reported to the conversion tracker.
     */
    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
    }

    @Override
    public void logCloseEventForOffer(Offer offer, HashMap<String, Object> providedParams)
    {
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> providedParams)
    {
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
    }

    @Override
    public void logEmbedOpenForUrl(String url)
    {
    }

    @Override
    public void logEmbedCloseForUrl(String url)
    {
    }

    @Override
    public void logEmbedActivateForGameId(String gameId)
    {
    }

    @Override
    public void logEmbedActivateForUrl(String storeUrl)
    {
    }

    @Override
    public void logEmbedActivateForFacebook()
    {
    }

    @Override
    public void logEmbedActivateForTwitter()
    {
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> purchaseDetails)
    {
    }

    /**
     * Each post runs in its own task and nothing is held here, so there is nothing to flush.
     */
    @Override
    public void flushEvents()
    {
    }
}
