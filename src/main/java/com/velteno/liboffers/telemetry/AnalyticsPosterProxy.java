/*
 * Fans out every analytics call and GUI telemetry callback to whichever posters were last
 * installed, looping over them in list order. The poster list is the only routing state; it starts
 * as an empty list of capacity three and is swapped by reference through setPosterImplementations.
 * Session start is the one event buffered while the list is null, held by a flag and a data map
 * and replayed when a non-null list arrives. The GUI callbacks delegate to the log methods, so
 * both interfaces share one forwarding path.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Sends each event on to the current poster list, in list order. A null list drops events.
 */
@EBean
public class AnalyticsPosterProxy implements AnalyticsPoster, OfferGuiTelemetryHandler
{
    /**
     * Replaced wholesale by setPosterImplementations.
     */
    List<AnalyticsPoster> allTelemetryStreams = new ArrayList<AnalyticsPoster>(3);
    /**
     * Only one pending session start is held: a second session start while the list is null
     * overwrites the data, and the replay sends it once.
     */
    private boolean pendingSessionStartEvent = false;
    /**
     * May be null if the event was logged with null data; the flag, not this field, decides
     * whether a replay happens.
     */
    private HashMap<String, String> pendingSessionStartData;

    /**
     * The reference is stored without copying. Passing null makes every event except session start
     * be dropped without a trace; a session start is kept and sent to the next list set.
     */
    public void setPosterImplementations( List<AnalyticsPoster> implList )
    {
        // Since the caller's list object becomes the routing list, later changes the caller makes
        // to that same list change which posters receive events.
        allTelemetryStreams = implList;
        if( pendingSessionStartEvent && implList != null )
        {
            // The flag is cleared first, then the replay runs through the normal session start
            // path; the list is non-null here, so it forwards rather than re-buffering.
            pendingSessionStartEvent = false;
            // Example: setPosterImplementations(null), session start with map A, then map B, then
            // a list of two posters; each poster gets B once, and A is never sent. An empty list
            // still clears the flag and reaches no poster.
            logSessionStartEventWithData(pendingSessionStartData);
        }
    }

    /**
     * Any code that asks posters whether a config activates them must not include the proxy among
     * them, or this call throws.
     */
    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig)
    {
        // The proxy is not a stream itself, so only concrete posters answer this.
        throw new IllegalStateException("Shouldn't be asking the controller, this is for the concrete implementations");
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        // A null offer throws here before any poster sees the event.
        OffersLog.d("Offers", "PostController - logDisplayEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {

            // The for-each reads the field once, so a list swapped in during the loop takes effect
            // from the next event.
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                // Posters are called one after another on the caller's thread; an exception from
                // one stops later posters receiving this event and propagates to the caller.
                poster.logDisplayEventForOffer(offer, data);
            }
        }

    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        // As with display, the log line dereferences the offer, so a null offer throws before any
        // poster is reached.
        OffersLog.d("Offers", "PostController - logReleaseEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {

            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logReleaseEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logCloseEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        // Close events follow the same null-list drop and in-order forwarding as every other offer
        // event.
        OffersLog.d("Offers", "PostController - logCloseEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logCloseEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logActivateEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                // Data is passed by reference to each poster in turn, so a poster that modifies
                // the map changes what later posters see.
                poster.logActivateEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logAppstoreOpenEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logAppstoreOpenEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logWebpageOpenEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logWebpageOpenEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logInterstitialOpenEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logInterstitialOpenEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logInterstitialCloseEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logInterstitialCloseEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data)
    {
        OffersLog.d("Offers", "PostController - logInterstitialClickThruEventForOffer [offer "+offer.getName()+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logInterstitialClickThruEventForOffer(offer, data);
            }
        }
    }

    @Override
    public void logEmbedOpenForUrl(String url)
    {
        // The url is only concatenated into the log line, so a null url logs as "null" and is
        // still forwarded unchanged.
        OffersLog.d("Offers", "PostController - logEmbedOpenForUrl [url "+url+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedOpenForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedCloseForUrl(String url)
    {
        OffersLog.d("Offers", "PostController - logEmbedCloseForUrl [url "+url+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedCloseForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedActivateForGameId(String gameId)
    {
        // A null gameId is forwarded as is; the proxy does no validation of it.
        OffersLog.d("Offers", "PostController - logEmbedActivateForGameId [gameId "+gameId+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedActivateForGameId(gameId);
            }
        }
    }

    @Override
    public void logEmbedActivateForUrl(String url)
    {
        OffersLog.d("Offers", "PostController - logEmbedActivateForUrl [url "+url+"]");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedActivateForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedActivateForFacebook()
    {
        // Events with no arguments still use the null-list check and are dropped when no list is
        // set.
        OffersLog.d("Offers", "PostController - logEmbedActivateForFacebook");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedActivateForFacebook();
            }
        }
    }

    @Override
    public void logEmbedActivateForTwitter()
    {
        OffersLog.d("Offers", "PostController - logEmbedActivateForTwitter");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logEmbedActivateForTwitter();
            }
        }
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data)
    {
        OffersLog.d( "Offers", "PostController - logSessionStartEvent");
        // With no list set, the session start is kept as pending until setPosterImplementations.
        if(allTelemetryStreams == null)
        {
            // Unlike every other event, nothing here checks for an empty list; only null causes
            // buffering.
            pendingSessionStartEvent = true;
            pendingSessionStartData = data;
        }
        else
        {
            // With a non-null list the pending flag is left untouched, so an earlier buffered
            // start that has not been replayed stays pending.
            for (AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logSessionStartEventWithData(data);
            }
        }
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data)
    {
        // Purchase data uses Object values, unlike the String-only map of session start, and is
        // never buffered.
        OffersLog.d( "Offers", "PostController - logPurchaseConversionEventWithData");
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                poster.logPurchaseConversionEventWithData( data );
            }
        }
    }


    @Override
    public void flushEvents()
    {
        // Flush goes to every current poster, with no log line.
        if( allTelemetryStreams != null )
        {
            for( AnalyticsPoster poster : allTelemetryStreams)
            {
                // Each poster flushes in list order; a flush with a null list does nothing.
                poster.flushEvents();
            }
        }
    }

    /**
     * The GUI callbacks below map directly onto the matching log events.
     */
    @Override
    public void offerWasDisplayedWithData(Offer offer, HashMap<String, Object> data)
    {
        // A GUI display reaches the posters exactly as a direct display log would, including the
        // debug line and the null-offer throw.
        logDisplayEventForOffer( offer, data );
    }

    @Override
    public void offerWasReleasedWithData(Offer offer, HashMap<String, Object> data)
    {
        logReleaseEventForOffer( offer, data);
    }

    @Override
    public void offerWasActivatedWithData(Offer offer, HashMap<String, Object> data)
    {
        logActivateEventForOffer( offer, data );
    }

    @Override
    public void offerWasClosedWithData(Offer offer, HashMap<String, Object> data)
    {
        // Closed maps to the close event, not to the interstitial close event, which has no GUI
        // callback here.
        logCloseEventForOffer( offer, data );
    }
}
