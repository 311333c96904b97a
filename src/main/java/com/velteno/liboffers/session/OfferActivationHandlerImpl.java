/*
 * Opens the destination of an offer the user activated: a store listing for store offers, or a web
 * page for link offers, each through an ACTION_VIEW intent started from the injected context.
 * activateOffer picks the route by offer type and turns any failure into a log line.
 * isDialogRequiredForOffer tells the caller whether a link offer should be confirmed first. Each
 * successful open is reported to the analytics poster when one has been set.
 */
package com.velteno.liboffers.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OfferActivationHandlerImpl implements OfferActivationHandler
{

    private static final String LOG_TAG = "OfferActivationHandlerImpl";

    /**
     * Injected by AndroidAnnotations as the root context of the bean; every intent is started from
     * it.
     */
    @RootContext
    Context context;

    /**
     * Link hrefs may start with these custom schemes; openUrlOffer rewrites them to plain http
     * before opening.
     */
    private static final String URL_CRYSTAL_PREFIX = "crystal-http";
    private static final String URL_OFFERS_PREFIX = "offers-http";
    private static final String URL_HTTP_PREFIX = "http";

    /**
     * Stays null until setAnalyticsPoster is called, and every open path skips its analytics event
     * while it is null.
     */
    private AnalyticsPoster analyticsPoster;

    // Private methods
    // ///////////////

    private void openGooglePlayStoreForOffer(Offer offer, HashMap<String, Object> assetDictionary)
    {
        try
        {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the web listing is opened instead; a failure there propagates to the catch in
            // activateOffer.
            openUrlIntent("market://details?id=" + offer.getTargetBundleId());
        }
        catch (ActivityNotFoundException e)
        {
            // Google play not present on device
            openUrlIntent("http://play.google.com/store/apps/details?id=" + offer.getTargetBundleId());
        }

        if (analyticsPoster != null)
        {
            analyticsPoster.logAppstoreOpenEventForOffer(offer, assetDictionary);
        }
    }

    private void openAmazonStoreForOffer(Offer offer, HashMap<String, Object> assetDictionary)
    {
        try
        {
            openUrlIntent("amzn://apps/android?p=" + offer.getTargetBundleId());
        }
        catch (ActivityNotFoundException e)
        {
            // Amazon market not present on device
            openUrlIntent("http://www.amazon.com/gp/mas/dl/android?p=" + offer.getTargetBundleId());
        }

        if (analyticsPoster != null)
        {
            analyticsPoster.logAppstoreOpenEventForOffer(offer, assetDictionary);
        }
    }

    private void openUrlIntent(String urlString)
    {
        OffersLog.d("Offers", "Opening external URL: " + urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        // Needed because the context may not be an Activity, and starting an activity from outside
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openUrlOffer(Offer offer, HashMap<String, Object> assetDictionary)
    {
        String urlString = offer.getHref();
        // activateOffer catches and logs this, so a missing href opens nothing and logs no
        // analytics event.
        if (urlString == null || urlString.isEmpty())
        {
            throw new IllegalArgumentException("Invalid url specified for openURL");
        }

        String strippedUrlString = urlString.replaceAll(URL_CRYSTAL_PREFIX, URL_HTTP_PREFIX).replaceAll(URL_OFFERS_PREFIX, URL_HTTP_PREFIX);

        openUrlIntent(strippedUrlString);

        if (analyticsPoster != null)
        {
            // Only the index entry is forwarded, defaulting to 0 when absent; a non-Integer value
            // fails the cast, so the event is not logged.
            Integer idx = 0;
            if (assetDictionary.containsKey("index"))
            {
                idx = (Integer) assetDictionary.get("index");
            }
            HashMap<String, Object> analyticsData = new HashMap<String, Object>();
            analyticsData.put("index", idx);

            analyticsPoster.logWebpageOpenEventForOffer(offer, analyticsData);
        }

    }

    // OfferActivationHandler
    // //////////////////////

    @Override
    public DialogType isDialogRequiredForOffer(Offer offer)
    {
        DialogType dialogType;

        if (offer.getOfferType() != Offer.OfferType.OFFER_TYPE_HREF)
        {
            dialogType = DialogType.DIALOG_TYPE_NOT_REQUIRED;
        }
        else
        {
            // The "http" check also matches "https". Hrefs with any other scheme, and a missing
            // href, which activateOffer then turns down, need no dialog.
            if (offer.getHref() != null && (offer.getHref().startsWith(URL_CRYSTAL_PREFIX) || offer.getHref().startsWith(URL_OFFERS_PREFIX) || offer.getHref().startsWith(URL_HTTP_PREFIX)))
            {
                dialogType = DialogType.DIALOG_TYPE_OPEN_URL;
            }
            else
            {
                dialogType = DialogType.DIALOG_TYPE_NOT_REQUIRED;
            }
        }

        return dialogType;
    }

    @Override
    public void activateOffer(Offer offer, HashMap<String, Object> assetDictionary)
    {

        try
        {
            // A null offer type throws here; like any error from the open helpers, it ends in the
            // catch below.
            switch (offer.getOfferType())
            {
                case OFFER_TYPE_GOOGLEPLAY:
                    openGooglePlayStoreForOffer(offer, assetDictionary);
                    break;
                case OFFER_TYPE_AMAZON:
                    openAmazonStoreForOffer(offer, assetDictionary);
                    break;
                case OFFER_TYPE_HREF:
                    openUrlOffer(offer, assetDictionary);
                    break;
                default:
                    break;
            }

        }
        catch (Throwable e)
        {
            // Catching Throwable keeps activation failures from reaching the caller; this log line
            // is their only trace.
            OffersLog.e(LOG_TAG, "Failed to activate offer - " + offer + " with error: " + e);
        }
    }

    @Override
    public void setAnalyticsPoster(AnalyticsPoster analyticsPoster)
    {
        this.analyticsPoster = analyticsPoster;
    }

}
