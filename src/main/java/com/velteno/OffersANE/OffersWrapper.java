/*
 * Bridges an AIR native extension to an OfferSession on Android. Each public ...OnUIThread method
 * converts its integer arguments into OfferSession enum values and stores them in fields. It then
 * posts a runnable to the activity's UI thread, where a private method applies the stored values
 * to the session. The session is created lazily by initialiseOffersSession and is null until then,
 * so each UI-thread step checks it and does nothing without one; initialise must come first for
 * activate, deactivate or set calls to take effect. As the session's listener, the class turns the
 * pauseDrawing, restartDrawing, offersReleased and offersClosed callbacks into status events sent
 * back through the FREContext.
 */
package com.velteno.OffersANE;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;

public class OffersWrapper implements OfferSessionListener {

    private final FREContext freContext;
    private final Activity mActivity;

    /**
     * Set from an ordinal by initialiseOffersSessionOnUIThread and handed to the factory; null
     * until that method runs.
     */
    private OfferSession.StoreType storeType;

    /**
     * Overwritten by each initialise call, but it only reaches the factory when a session is
     * actually created, so a second initialise on a live session leaves the session's theme
     * unchanged.
     */
    private String theme = "universal";

    /**
     * Display settings kept between calls: corner and frame interval are read by activateOffersUI,
     * and the update method only by setUpdateMethod. Each stays null until its setter runs.
     */
    private OfferSession.OffersCorner cornerToDisplayFrom;
    private OfferSession.OffersUpdateMethod updateMethod;
    private OfferSession.OffersFrameInterval frameInterval;


    private final static String LOG_TAG = "OffersWrapper";

    /**
     * The live session, or null before initialisation, after a close, or when the factory threw.
     */
    private OfferSession offersession;

    /**
     * Sent as the level of every dispatched status event, while the event name travels as the
     * code.
     */
    private static final String EVENT_STATUS = "status";


    /**
     * The activity is used both to post work to the UI thread and to supply the application
     * context and host activity to the session; the FREContext carries events back to
     * ActionScript.
     */
    public OffersWrapper(Activity currentActivity, FREContext ctx) {
        Log.i(LOG_TAG, "Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
        freContext = ctx;
    }


    /**
     * Both values are stored on the calling thread before posting. The runnable reads them later
     * on the UI thread. storeType is an ordinal into OfferSession.StoreType, so 0 selects its
     * first constant. An out-of-range value throws here before anything is posted, after theme has
     * already been replaced.
     */
    public void initialiseOffersSessionOnUIThread(String theme, int storeType) {
        Log.d(LOG_TAG, "initialiseOffersSessionOnUIThread");
        this.theme = theme;
        this.storeType = OfferSession.StoreType.values()[storeType];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialiseOffersSession();
            }
        });
    }


    public void closeOffersSessionOnUIThread() {
        Log.d(LOG_TAG, "closeOffersSessionOnUIThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeOffersSession();
            }
        });
    }


    /**
     * Both ordinals are converted before posting, so a bad index throws to the caller and nothing
     * is activated. If only the interval index is out of range, the new corner has already been
     * stored.
     */
    public void activateOffersUIOnUIThread(int corner, int frameInterval) {
        Log.d(LOG_TAG, "activateOffersUIOnUIThread");
        cornerToDisplayFrom = OfferSession.OffersCorner.values()[corner];
        this.frameInterval = OfferSession.OffersFrameInterval.values()[frameInterval];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activateOffersUI();
            }
        });
    }


    public void deactivateOffersUIOnUIThread() {
        Log.d(LOG_TAG, "deactivateOffersUIOnUIThread");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deactivateOffersUI();
            }
        });
    }


    /**
     * The stored interval also feeds later activateOffersUI calls, so it is kept even when no
     * session exists yet.
     */
    public void setFrameIntervalOnUIThread(int frameInterval) {
        this.frameInterval = OfferSession.OffersFrameInterval.values()[frameInterval];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() { setFrameInterval();
            }
        });
    }


    /**
     * The converted value is applied only by setUpdateMethod, not when the UI is activated.
     */
    public void setUpdateMethodOnUIThread(int updateMethod) {
        this.updateMethod = OfferSession.OffersUpdateMethod.values()[updateMethod];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpdateMethod();
            }
        });

    }


    /**
     * A session is created only when none exists, so repeated initialisation keeps the current
     * session. A failure in the factory is logged and leaves the field null, which turns every
     * later UI-thread step into a no-op.
     */
    private void initialiseOffersSession() {

        try {
            Log.d(LOG_TAG, "initialiseOffersSession");
            if(offersession == null) {
                offersession = OfferSessionFactory.getInstance(this, theme, storeType, mActivity.getApplicationContext());
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to initialise offers session: " + e);
        }

    }


    /**
     * The field is cleared only after closeSession returns. If that call throws, the session stays
     * stored and a later close tries again.
     */
    private void closeOffersSession() {

        try {
            Log.d(LOG_TAG, "closeOffersSession");
            if(offersession != null) {
                offersession.closeSession();
                offersession = null;
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to close offers session: " + e);
        }

    }


    /**
     * Uses the corner and interval stored by activateOffersUIOnUIThread. With no session the
     * request is dropped and not replayed after a later initialise.
     */
    private void activateOffersUI() {
        try {
            Log.d(LOG_TAG, "activateOffersUI");
            if(offersession != null) {
                offersession.activateUIOverActivity(mActivity, cornerToDisplayFrom, frameInterval);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to activate Offers UI: " + e);
        }
    }


    private void deactivateOffersUI() {
        try {
            Log.d(LOG_TAG, "deactivateOffersUI");
            if(offersession != null) {
                offersession.deactivateUI();
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Failed to deactivate Offers UI: " + e);
        }
    }


    /**
     * Without a session only the stored field changes, and that value is picked up by the next
     * activateOffersUI.
     */
    private void setFrameInterval() {
        if(offersession != null) {
            offersession.setFrameInterval(frameInterval);
        }
    }


    private void setUpdateMethod() {
        if(offersession != null) {
            offersession.setUpdateMethod(updateMethod);
        }
    }

    /////////////////
    // OfferSessionListener methods
    /////////////////
    @Override
    public void pauseDrawing() {
        // Each listener callback forwards its own name as the event code, so the ActionScript side
        // matches on these exact strings.
        Log.i(LOG_TAG, "pauseDrawing");
        sendMessageViaANE("pauseDrawing");
    }


    @Override
    public void restartDrawing() {
        Log.i(LOG_TAG, "restartDrawing");
        sendMessageViaANE("restartDrawing");
    }


    @Override
    public void offersReleased() {
        Log.i(LOG_TAG, "offersReleased");
        sendMessageViaANE("offersReleased");
    }


    @Override
    public void offersClosed() {
        Log.i(LOG_TAG, "offersClosed");
        sendMessageViaANE("offersClosed");
    }

    /////////////////
    // OfferSessionListener methods
    /////////////////


    private void sendMessageViaANE(String code) {

        // dispatchStatusEventAsync queues the event for ActionScript rather than calling it
        // inline. Any failure is logged and swallowed, so the session's callback never sees it.
        try {
            Log.d(LOG_TAG, "Dispatching event: " + code);
            freContext.dispatchStatusEventAsync(code, EVENT_STATUS);
        } catch(Throwable e) {
            Log.e(LOG_TAG, "Error dispatching event " + code + ": " + e);
        }
    }
}
