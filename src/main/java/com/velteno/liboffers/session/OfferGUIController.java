package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.OfferGuiImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * Manages the lifecycle and user interaction with the OfferGUI.
 */

public class OfferGUIController implements OfferGuiSession, OfferGuiDeactivateListener
{

    private static final String LOG_TAG = "OfferGUIController";

    /**
     * Held weakly; it is replaced on every activateUIOverActivity call, even when the GUI already
     * exists.
     */
    private WeakReference<OfferGUIControllerDelegate> delegate;

    private OfferGui offerGUI;

    /**
     * Held weakly. Every OfferGuiSession method below falls back to false, 0 or null once the
     * session is collected.
     */
    private final WeakReference<OfferGuiSession> sessionHandler;

    private OfferSession.OffersFrameInterval frameInterval;

    private OfferSession.OffersUpdateMethod updateMethod;

    /***
     * OfferGUIController Constructor
     *
     * @param theSessionHandler - the OfferGuiSession used to pull data for display in the OfferGUI, held by a weak reference
     */
    public OfferGUIController(OfferGuiSession theSessionHandler)
    {
        // Until the first activation the delegate is an empty reference, not null, so get()
        // returns null instead of throwing.
        delegate = new WeakReference<OfferGUIControllerDelegate>(null);
        sessionHandler = new WeakReference<OfferGuiSession>(theSessionHandler);
        // These defaults apply until the setters are called. Frame interval is handed to each
        // newly created GUI.
        frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
        updateMethod = OfferSession.OffersUpdateMethod.TIMER;
    }

    /***
     * Creates and initialises the OfferGUI
     * Data is pulled from the OfferGuiSession supplied with the constructor.
     *
     * @param activity current activity
     * @param config configuration data for the offers
     * @param themeName name of the theme passed on to the OfferGui
     * @param guiCorner which corner of the screen to anchor the OfferGui in
     * @param theDelegate OfferGUIControllerDelegate for loss of control callbacks
     * @param theTelemetry OfferGuiTelemetryHandler for reporting telemetry data
     */
    public void activateUIOverActivity(Activity activity, OfferConfig config, String themeName, OfferSession.OffersCorner guiCorner,  OfferGUIControllerDelegate theDelegate, OfferGuiTelemetryHandler theTelemetry)
    {
        delegate = new WeakReference<OfferGUIControllerDelegate>(theDelegate);

        // Only one GUI exists at a time. A repeat call while one is active, or still deactivating,
        // only swaps the delegate.
        if (offerGUI == null)
        {
            try
            {
                // The GUI is built with the application context; the activity itself is only
                // handed to startDrawingOverActivity.
                offerGUI = new OfferGuiImpl(activity.getApplicationContext());

                offerGUI.initialise(config, themeName, this, theTelemetry);
                offerGUI.startDrawingOverActivity(activity, guiCorner, frameInterval);
                if (theDelegate != null)
                {
                    theDelegate.guiControllerWillTakeOverScreen();
                }
            }
            catch (Throwable ex)
            {
                OffersLog.e(LOG_TAG, "Failed to create Offers GUI: " + ex);

                // Resetting to null keeps isUIActive false after a failed setup and lets a later
                // call retry creation.
                offerGUI = null;
            }
        }

    }

    /***
     * Request the OfferGui to deactivate
     *
     * @param immediately whether the OfferGui should be removed immediately
     */
    public void deactivateUI(boolean immediately)
    {
        // The GUI stays referenced, and isUIActive stays true, until deactivateUIComplete is
        // called back.
        offerGUI.deactivateUiWithListener(this, immediately);
    }

    /***
     * Called by the OfferGui once its deactivation has completed.
     * Release the gui.
     */
    @Override
    public void deactivateUIComplete()
    {
        OffersLog.d(LOG_TAG, "GUI deactivation transition complete");

        // Dropping the reference is what marks the UI as inactive and allows the next activation
        // to create a new GUI.
        offerGUI = null;
        OfferGUIControllerDelegate scopedDelegate = delegate.get();
        if (scopedDelegate != null)
        {
            scopedDelegate.guiControllerWillResignScreen();
        }
    }

    /***
     * Is the OfferGUI active
     * @return if the offer gui is active
     */
    public boolean isUIActive()
    {
        return offerGUI != null;
    }

    /***
     * Return the currently selected Frame Interval
     *
     * @return the frame interval
     */
    public OfferSession.OffersFrameInterval frameInterval()
    {
        return frameInterval;
    }

    /***
     * Set a new Frame Interval
     *
     * @param newFrameInterval the new frame interval
     */
    public void setFrameInterval(OfferSession.OffersFrameInterval newFrameInterval)
    {
        // The value is stored even with no GUI, so a GUI created later starts with it.
        if (offerGUI != null)
        {
            offerGUI.setFrameInterval(newFrameInterval);
        }

        frameInterval = newFrameInterval;
    }

    /***
     * Retrieve the current Update Method setting
     *
     * @return the update method
     */
    public OfferSession.OffersUpdateMethod updateMethod()
    {
        return updateMethod;
    }

    /***
     * Set a new Update Method
     *
     * @param newUpdateMethod the new update method
     */
    public void setUpdateMethod(OfferSession.OffersUpdateMethod newUpdateMethod)
    {
        // The value is stored regardless; a live GUI is updated immediately.
        if (offerGUI != null)
        {
            offerGUI.setUpdateMethod(newUpdateMethod);
        }

        updateMethod = newUpdateMethod;
    }

    public void offerDataUpdatedWithConfig(OfferConfig offerConfig)
    {
        if (offerGUI != null)
        {
            offerGUI.offerDataUpdatedWithConfig(offerConfig);
        }
    }

    public void offerImageDataUpdated()
    {
        if (offerGUI != null)
        {
            offerGUI.offerImageDataUpdated();
        }
    }

    /***
     * Respond to a device configuration change.
     *
     * @param activity current activity
     * @param newConfig the device configuration
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig)
    {
        OffersLog.d("Offers", "onConfigurationChanged");
        if (offerGUI != null)
        {
            offerGUI.onConfigurationChanged(activity, newConfig);
        }
    }

    /***
     * State restoration, taken from the previous Activity's saved state
     *
     * @param activity current activity
     * @param savedInstanceState the state of the previous activity
     */
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {
    }

    /***
     * State persistence
     * Save the current state/configuration of the Offers system to be restored by the newly created activity
     *
     * @param activity current activity
     * @param outState bundle the state is saved into
     */
    public void onSaveInstanceState(Activity activity, Bundle outState)
    {
        OffersLog.d("Offers", "onSaveInstanceState");
        // The flag is only written while a GUI exists, so an absent key reads as false via
        // Bundle.getBoolean.
        if (offerGUI != null)
        {
            // save vars in bundle
            outState.putBoolean("offerUIWasActive", true);
            offerGUI.onSaveInstanceState(activity, outState);
        }
    }

    public void onPause()
    {
        if (offerGUI != null)
        {
            offerGUI.onPause();
        }
    }

    public void onResume()
    {
        if (offerGUI != null)
        {
            offerGUI.onResume();
        }
    }

    // OfferGuiSession
    // ///////////////

    @Override
    public boolean offerDataAvailable()
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null && scopedSessionHandler.offerDataAvailable();
    }

    @Override
    public int remainingNewOffersToDisplay()
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null ? scopedSessionHandler.remainingNewOffersToDisplay() : 0;
    }

    @Override
    public boolean hasOfferBeenDisplayed(String offerId)
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null && scopedSessionHandler.hasOfferBeenDisplayed(offerId);
    }

    @Override
    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> offerTypeNames)
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null ? scopedSessionHandler.nextOfferDataFromListUsingFilter(offerTypeNames) : null;
    }

    @Override
    public boolean areOffersWithCountReadyInOrder(Integer numberOfOffers, ArrayList<String> offerTypeNames)
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null && scopedSessionHandler.areOffersWithCountReadyInOrder(numberOfOffers, offerTypeNames);
    }

    @Override
    public OfferConfig getOfferConfig()
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        return scopedSessionHandler != null ? scopedSessionHandler.getOfferConfig() : null;
    }

    @Override
    public void activateOfferWithData(Offer offerData, HashMap<String, Object> assetDictionary)
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        if (scopedSessionHandler != null)
        {
            scopedSessionHandler.activateOfferWithData(offerData, assetDictionary);
        }
    }

    @Override
    public void offerWasReleasedWithData(Offer offerData, HashMap<String, Object> assetDictionary)
    {
        OfferGuiSession scopedSessionHandler = sessionHandler.get();
        if (scopedSessionHandler != null)
        {
            scopedSessionHandler.offerWasReleasedWithData(offerData, assetDictionary);
        }

    }
}
