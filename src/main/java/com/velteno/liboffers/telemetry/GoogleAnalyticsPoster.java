/*
 * Turns every offer, embed, session and purchase event into Google Analytics hits through one
 * tracker. init builds the tracker from the config's Google account and copies the two stream
 * flags, so it must run before any log call. Each log method names an action and a label and
 * passes them to post. post sends an event hit, a screen view hit, both or neither, depending on
 * those flags.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.OffersLog;

import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the offer events to Google Analytics, as events ("e" in the config's telemetry streams)
 * and as page views ("v"), under the config's Google account.
 */
@EBean
public class GoogleAnalyticsPoster implements AnalyticsPoster
{
    /**
     * The event category and the first part of every screen name.
     */
    private static final String CATEGORY = "Offers";

    private Tracker tracker;
    private boolean eventsEnabled;
    private boolean pageViewsEnabled;

    /**
     * The flags are copied once; a later config only takes effect through another init call.
     */
    public void init(OfferConfig offerConfig, Context context, GoogleAnalytics googleAnalytics)
    {
        tracker = googleAnalytics.newTracker(offerConfig.getGoogleAccount());
        eventsEnabled = offerConfig.telemetryStreamsGoogleEventsEnabled();
        pageViewsEnabled = offerConfig.telemetryStreamsGooglePageViewsEnabled();
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig)
    {
        // Active when either Google stream is on; post then sends only the enabled kinds.
        return offerConfig.telemetryStreamsGoogleEventsEnabled() || offerConfig.telemetryStreamsGooglePageViewsEnabled();
    }

    /**
     * Example: post("display", "Summer") with both streams on sends an event with category
     * "Offers", action "display" and label "Summer". It also sends a screen view named
     * "Offers/display/Summer", so one call can produce two hits.
     */
    private void post(String action, String label)
    {
        OffersLog.d("Offers", "GoogleAnalyticsPoster - " + action + " [" + label + "]");
        if (eventsEnabled)
        {
            final Map<String, String> event = new HashMap<String, String>();
            // The "&"-prefixed keys are Measurement Protocol parameters: hit type, category,
            // action and label.
            event.put("&t", "event");
            event.put("&ec", CATEGORY);
            event.put("&ea", action);
            event.put("&el", label);
            tracker.send(event);
        }
        if (pageViewsEnabled)
        {
            final Map<String, String> pageView = new HashMap<String, String>();
            // "&cd" is the screen name, which joins category, action and label with slashes.
            pageView.put("&t", "screenview");
            pageView.put("&cd", CATEGORY + "/" + action + "/" + label);
            tracker.send(pageView);
        }
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("display", offer.getName());
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("release", offer.getName());
    }

    @Override
    public void logCloseEventForOffer(Offer offer, HashMap<String, Object> providedParams)
    {
        post("close", offer.getName());
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("activate", offer.getName());
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("appstoreOpen", offer.getName());
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("webpageOpen", offer.getName());
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("interstitialOpen", offer.getName());
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> providedParams)
    {
        post("interstitialClose", offer.getName());
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> parameters)
    {
        post("interstitialClickThru", offer.getName());
    }

    @Override
    public void logEmbedOpenForUrl(String url)
    {
        post("embedOpen", url);
    }

    @Override
    public void logEmbedCloseForUrl(String url)
    {
        post("embedClose", url);
    }

    @Override
    public void logEmbedActivateForGameId(String gameId)
    {
        post("embedActivateGame", gameId);
    }

    @Override
    public void logEmbedActivateForUrl(String storeUrl)
    {
        post("embedActivateUrl", storeUrl);
    }

    /**
     * Both social embeds share the action "embedActivate" and differ only in the label.
     */
    @Override
    public void logEmbedActivateForFacebook()
    {
        post("embedActivate", "facebook");
    }

    @Override
    public void logEmbedActivateForTwitter()
    {
        post("embedActivate", "twitter");
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> ids)
    {
        // A missing "uuid" becomes the label "null", not an error.
        post("sessionStart", String.valueOf(ids.get("uuid")));
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> purchaseDetails)
    {
        // The whole map is sent in its toString form, for example "{sku=x}".
        post("purchaseConversion", String.valueOf(purchaseDetails));
    }

    /**
     * Each hit goes to the tracker when it is logged, so nothing is held here to flush.
     */
    @Override
    public void flushEvents()
    {
    }
}
