/*
 * The constructor builds its collaborators and starts the feed download with the session itself as
 * listener. Download callbacks then fill the shared state: the config, the downloaded offers, and
 * a rotation list from the list provider. The GUI pulls offers from that rotation through the
 * OfferGuiSession methods, which advance nextOfferIndex and record handed-out ids in
 * displayedOfferIds. GUI screen changes and releases are passed on to the game's listener. All of
 * this state is unsynchronised, so the callbacks and the GUI calls are expected on one thread.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.user.UuidManager_;
import com.velteno.liboffers.utils.OffersLog;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offers session: starts the feed download at construction, keeps the offers in the order the
 * config's rotation gives, hands them to the GUI, and reports to the game through its listener.
 * The offers server is the setting velteno.offersServerUrl (a Java system property).
 */
public class OfferSessionImpl implements OfferSession, OfferGuiSession, OfferGUIControllerDelegate,
        OfferDownloadController.OfferDownloadControllerListener
{
    private static final String LOG_TAG = "OfferSession";

    private final OfferSessionListener listener;
    private final String theme;
    private final Context context;
    private final AnalyticsPostController analyticsPostController;
    private final OfferActivationHandler offerActivationHandler;
    private final OfferGUIController guiController;
    private final UuidManager uuidManager;
    /**
     * Not final because closeSession drops it.
     */
    private OfferDownloadController downloadController;

    /**
     * Null until the first config arrives; offerDataAvailable and activateUIOverActivity read it.
     */
    private OfferConfig offerConfig;
    /**
     * Filled by offerDownloaded and cleared at every new config; only used to route downloaded
     * image bytes to their offers.
     */
    private final List<Offer> offers = new ArrayList<Offer>();
    /**
     * Replaced whole by offerListProviderDetermined, which also resets nextOfferIndex, the next
     * position to try.
     */
    private List<Offer> offerRotation = new ArrayList<Offer>();
    private int nextOfferIndex = 0;
    /**
     * Ids are stored as String.valueOf of the offer id, for example 42 becomes "42". The set is
     * never cleared, so an offer shown before a new rotation still counts as displayed.
     */
    private final Set<String> displayedOfferIds = new HashSet<String>();
    /**
     * Makes the session start event go out once, on the first config, not on every config update.
     */
    private boolean sessionStartLogged = false;

    public OfferSessionImpl(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context)
    {
        this.listener = listener;
        this.theme = theme;
        this.context = context;
        analyticsPostController = AnalyticsPostController_.getInstance_(context);
        offerActivationHandler = OfferActivationHandlerImpl_.getInstance_(context);
        offerActivationHandler.setAnalyticsPoster(analyticsPostController.getAnalyticsPoster());
        uuidManager = UuidManager_.getInstance_(context);
        guiController = new OfferGUIController(this);
        downloadController = OfferDownloadControllerImpl_.getInstance_(context);
        // Called last, so every field is set before this session is handed out as listener.
        // System.getProperty returns null when the property is unset.
        downloadController.startDownload(System.getProperty("velteno.offersServerUrl"), storeType, this);
    }

    // OfferSession
    @Override
    public void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval frameInterval)
    {
        guiController.setFrameInterval(frameInterval);
        // offerConfig is passed as it is, null if no config has arrived yet.
        guiController.activateUIOverActivity(activity, offerConfig, theme, corner, this, analyticsPostController.getOfferGuiTelemetryHandler());
    }

    @Override
    public void deactivateUI()
    {
        if (guiController.isUIActive())
        {
            guiController.deactivateUI(false);
        }
    }

    @Override
    public void setFrameInterval(OffersFrameInterval frameInterval)
    {
        guiController.setFrameInterval(frameInterval);
    }

    @Override
    public void setUpdateMethod(OffersUpdateMethod updateMethod)
    {
        guiController.setUpdateMethod(updateMethod);
    }

    /**
     * Takes the GUI down at once, flushes the telemetry and tells the game the offers are closed.
     */
    @Override
    public void closeSession()
    {
        if (guiController.isUIActive())
        {
            guiController.deactivateUI(true);
        }
        // Flushed before the listener is told the offers are closed.
        analyticsPostController.getAnalyticsPoster().flushEvents();
        downloadController = null;
        listener.offersClosed();
    }

    // OfferGUIControllerDelegate
    @Override
    public void guiControllerWillTakeOverScreen()
    {
        listener.pauseDrawing();
    }

    @Override
    public void guiControllerWillResignScreen()
    {
        listener.restartDrawing();
    }

    // OfferDownloadControllerListener
    @Override
    public void offerDataUpdatedWithConfig(OfferConfig offerConfig)
    {
        this.offerConfig = offerConfig;
        // Offers from the previous config are dropped, so image data arriving later for them finds
        // no match in offerImageDownloaded.
        offers.clear();
        analyticsPostController.offerConfigUpdated(offerConfig);
        guiController.offerDataUpdatedWithConfig(offerConfig);
        if (!sessionStartLogged)
        {
            sessionStartLogged = true;
            logSessionStart();
        }
    }

    /**
     * The advertising id lookup blocks, so the ids are gathered off the main thread and the event
     * is logged back on it.
     */
    private void logSessionStart()
    {
        // Built on the calling thread, before the task, from the context's main looper.
        final Handler mainThread = new Handler(context.getMainLooper());
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute()
            {
                // Both posters read this map: ConversionAnalyticsPoster prefers "advertisingId"
                // over "uuid", and GoogleAnalyticsPoster labels with "uuid".
                final HashMap<String, String> ids = new HashMap<String, String>();
                ids.put("uuid", uuidManager.getUuid());
                ids.put("advertisingId", uuidManager.advertisingIdentifier());
                mainThread.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        analyticsPostController.getAnalyticsPoster().logSessionStartEventWithData(ids);
                    }
                });
            }
        });
    }

    @Override
    public void offerListProviderDetermined(OfferListProvider offerListProvider)
    {
        // A copy, so later changes to the provider's own list don't shift the rotation or its
        // index.
        offerRotation = new ArrayList<Offer>(offerListProvider.getOffers());
        nextOfferIndex = 0;
    }

    @Override
    public void offerDownloaded(Offer offer)
    {
        offers.add(offer);
    }

    @Override
    public void offerDownloadControllerFailed(String errorMessage)
    {
        OffersLog.e(LOG_TAG, "Offers download failed: " + errorMessage);
    }

    @Override
    public void offerImageDownloaded(Long offerId, byte[] imageData, String imageUrl)
    {
        // No break: every offer with that id gets the bytes, and the GUI is refreshed even when
        // none matches.
        for (Offer offer : offers)
        {
            if (offer.getId().equals(offerId))
            {
                offer.imageDownloadedForUrl(context, imageData, imageUrl);
            }
        }
        guiController.offerImageDataUpdated();
    }

    // OfferGuiSession
    @Override
    public boolean offerDataAvailable()
    {
        return offerConfig != null && !offerRotation.isEmpty();
    }

    @Override
    public int remainingNewOffersToDisplay()
    {
        int remaining = 0;
        for (Offer offer : offerRotation)
        {
            // Counts rotation entries not yet handed out; an offer listed twice counts twice until
            // it is shown.
            if (!hasOfferBeenDisplayed(String.valueOf(offer.getId())))
            {
                remaining++;
            }
        }
        return remaining;
    }

    @Override
    public boolean hasOfferBeenDisplayed(String offerId)
    {
        return displayedOfferIds.contains(offerId);
    }

    /**
     * The next offer in the rotation, going round, whose type is one of the given ones and whose
     * images are ready; null when there is none.
     */
    @Override
    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> offerTypeNames)
    {
        // Each entry is tried at most once per call; with an empty rotation the loop is skipped,
        // so the modulo never divides by zero.
        for (int tried = 0; tried < offerRotation.size(); tried++)
        {
            final Offer offer = offerRotation.get(nextOfferIndex);
            // The index moves past every offer tried, matching or not. With size 3 and index 2,
            // entries 2, 0 and 1 are tried; returning entry 0 leaves the index at 1.
            nextOfferIndex = (nextOfferIndex + 1) % offerRotation.size();
            if (offerTypeNames.contains(offer.getType()) && offer.readyToDisplay())
            {
                // Marked when handed to the GUI, which is what remainingNewOffersToDisplay counts
                // against.
                displayedOfferIds.add(String.valueOf(offer.getId()));
                return offer;
            }
        }
        return null;
    }

    /**
     * Whether the first numberOfOffers offers of those types, in rotation order, are all ready.
     */
    @Override
    public boolean areOffersWithCountReadyInOrder(Integer numberOfOffers, ArrayList<String> offerTypeNames)
    {
        // Example: types ["banner"], rotation [ready banner, video, unready banner]. A count of 1
        // gives true, a count of 2 reaches the unready banner and gives false.
        int counted = 0;
        for (Offer offer : offerRotation)
        {
            // Checked before the offer, so a count of 0 returns true at once and later offers are
            // not inspected.
            if (counted == numberOfOffers)
            {
                break;
            }
            if (offerTypeNames.contains(offer.getType()))
            {
                if (!offer.readyToDisplay())
                {
                    return false;
                }
                counted++;
            }
        }
        // Fewer matching offers than asked for leaves counted short and returns false.
        return counted == numberOfOffers;
    }

    @Override
    public OfferConfig getOfferConfig()
    {
        return offerConfig;
    }

    @Override
    public void activateOfferWithData(Offer offerData, HashMap<String, Object> assetDictionary)
    {
        offerActivationHandler.activateOffer(offerData, assetDictionary);
    }

    @Override
    public void offerWasReleasedWithData(Offer offerData, HashMap<String, Object> assetDictionary)
    {
        // The offer and its assets are ignored; only the listener is told.
        listener.offersReleased();
    }
}
