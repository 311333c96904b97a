/*
 * Drives the offers overlay for one session. initialise stores the config, session and telemetry
 * handler and sets the theme. startDrawingOverActivity must come next: it builds the OpenGL bubble
 * view controller, adds it over the activity's content and asks for the first offer. Further
 * offers are pulled from the session when a local broadcast asks for one. If the session had none
 * ready, the next config or image update pulls again. Frame interval and update method are held
 * here even when no controller exists, and are pushed to each controller once it is made.
 * Deactivation stops the broadcasts and waits for allBubblesRemoved before it drops the controller
 * and tells the listener.
 */
package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The bubble GUI: puts the bubble overlay over the game's Activity and brings the session's offers
 * to the chosen corner one at a time.
 */
public class OfferGuiImpl implements OfferGui, ViewControllerDelegate {
    private static final String LOG_TAG = "OfferGuiImpl";
    /**
     * Passed to the session as the filter on every showNextOffer call.
     */
    private static final ArrayList<String> OFFER_TYPES = new ArrayList<String>(Arrays.asList("googleplay", "amazon", "weblink"));
    /**
     * Base radius before it is scaled by the device's content scale factor and the config's size
     * adjustment (see bubbleRadius).
     */
    private static final float BUBBLE_RADIUS_DP = 40.0f;
    /**
     * Multiplied by the content scale factor to give the releaseSpeed property. For example, a
     * factor of 2 gives 800.
     */
    private static final float RELEASE_SPEED = 400.0f;

    private final Context context;
    private OfferConfig config;
    private OfferGuiSession session;
    private OfferGuiTelemetryHandler telemetryHandler;
    private BubbleViewControllerOpenGLImpl viewController;
    private OfferSession.OffersCorner corner;
    /**
     * These defaults apply until the partner sets other values. They outlive any single view
     * controller.
     */
    private OfferSession.OffersFrameInterval frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
    private OfferSession.OffersUpdateMethod updateMethod = OfferSession.OffersUpdateMethod.TIMER;
    private HashMap<String, Object> properties;
    private OfferGuiDeactivateListener deactivateListener;
    /**
     * Set when showNextOffer found no offer. While it is true, offerDataUpdatedWithConfig and
     * offerImageDataUpdated try again.
     */
    private boolean waitingForOffer;
    /**
     * One receiver serves both actions. It is registered in startDrawingOverActivity and
     * unregistered in deactivateUiWithListener.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("shownextoffer".equals(intent.getAction())) {
                showNextOffer();
            } else if ("showbadgenotification".equals(intent.getAction())) {
                showBadge();
            }
        }
    };

    public OfferGuiImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialise(OfferConfig config, String path, OfferGuiSession offerSessionHandler, OfferGuiTelemetryHandler telemetryHandler) {
        this.config = config;
        this.session = offerSessionHandler;
        this.telemetryHandler = telemetryHandler;
        // The theme is set on the shared ThemeManager singleton rather than held in this object.
        ThemeManager.getInstance().setActiveTheme(path);
    }

    @Override
    public void startDrawingOverActivity(Activity activity, OfferSession.OffersCorner screenCorner, OfferSession.OffersFrameInterval richMediaFrameInterval) {
        corner = screenCorner;
        // Each call makes a new controller. The setFrameInterval and setUpdateMethod calls below
        // run after it exists so the stored values reach it.
        viewController = new BubbleViewControllerOpenGLImpl(activity);
        viewController.addBubbleViewFromClass(BubbleView.class);
        viewController.setSession(session);
        viewController.setTelemetryHandler(telemetryHandler);
        viewController.setViewControllerDelegate(this);
        setFrameInterval(richMediaFrameInterval);
        setUpdateMethod(updateMethod);
        // Must follow the corner assignment above, because stateProperties puts the corner into
        // the map.
        applyConfig();
        activity.addContentView(viewController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("shownextoffer"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("showbadgenotification"));
        // If the session has nothing yet, this only sets waitingForOffer.
        showNextOffer();
    }

    /**
     * The display settings of the config in hand; a config that comes later is applied if no
     * offer has been shown yet.
     */
    private void applyConfig() {
        properties = stateProperties();
        viewController.parseProperties(properties);
        // The grey background is on only when the config holds Boolean.TRUE. A null config or a
        // null flag leaves it off.
        viewController.setBackgroundLayerEnabled(config != null && Boolean.TRUE.equals(config.getGreyBackground()));
    }

    /**
     * What the bubble states read, with the types they cast to.
     */
    private HashMap<String, Object> stateProperties() {
        HashMap<String, Object> stateProperties = new HashMap<String, Object>();
        Integer firstOfferWait = config != null ? config.getFirstOfferWait() : null;
        // Stored as a Double. A first offer wait of 2 becomes 2.0, and a missing config or value
        // gives 0.0.
        stateProperties.put("introDelayTime", firstOfferWait != null ? firstOfferWait.doubleValue() : 0.0);
        stateProperties.put("releaseSpeed", RELEASE_SPEED * DeviceUtils.contentScaleFactor(context));
        // The value types matter because the states cast them: the pulse timer is a Float and the
        // pulse count is an Integer.
        stateProperties.put("cornerPulseIconTimer", 5.0f);
        stateProperties.put("cornerPulseIconCount", 2);
        stateProperties.put("corner", corner);
        stateProperties.put("emitterClassName", EmitterNode.class.getName());
        stateProperties.put("popSplashImage", "pop_splash.png");
        stateProperties.put("cornerHighlightImage", "corner_highlight.png");
        stateProperties.put("enableGreyBackgroundAfterAutoRelease", config != null && Boolean.TRUE.equals(config.getEnableGreyBackgroundAfterAutoRelease()));
        return stateProperties;
    }

    private float bubbleRadius() {
        Double adjust = config != null ? config.getBubbleSizeAdjust() : null;
        // For example, a content scale of 2 with an adjustment of 1.25 gives 40 × 2 × 1.25 = 100.
        // With no adjustment the factor is 1.
        return BUBBLE_RADIUS_DP * DeviceUtils.contentScaleFactor(context) * (adjust != null ? adjust.floatValue() : 1.0f);
    }

    /**
     * The bubble's place in the chosen corner, one and a half radii in from each edge (times the
     * config's corner position adjustment).
     */
    private PointF cornerPosition() {
        RectF screen = DeviceUtils.screenbounds(context);
        Double adjust = config != null ? config.getCornerPositionAdjust() : null;
        // For example, a radius of 100 with no adjustment gives an inset of 150. On a 1080 × 1920
        // screen, the bottom-right corner then lands at (930, 1770).
        float inset = bubbleRadius() * 1.5f * (adjust != null ? adjust.floatValue() : 1.0f);
        // A null corner counts as neither right nor bottom, so it yields the top-left position.
        boolean right = corner == OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT || corner == OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT;
        boolean bottom = corner == OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT || corner == OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        return new PointF(right ? screen.width() - inset : inset, bottom ? screen.height() - inset : inset);
    }

    /**
     * Brings the session's next offer in from beyond its corner's side of the screen; with none
     * ready yet, the next image or config to arrive tries again.
     */
    private void showNextOffer() {
        // A null session is treated the same as having no offer.
        Offer offer = session != null ? session.nextOfferDataFromListUsingFilter(OFFER_TYPES) : null;
        // Only a missing offer sets the retry flag. The flag is set before the controller check.
        waitingForOffer = offer == null;
        if (offer == null || viewController == null) {
            return;
        }
        OffersLog.d(LOG_TAG, "Showing offer " + offer.getId());
        PointF target = cornerPosition();
        RectF screen = DeviceUtils.screenbounds(context);
        float radius = bubbleRadius();
        // The side of entry follows which half of the screen the target is in, not the corner enum
        // itself.
        boolean right = target.x > screen.width() * 0.5f;
        HashMap<String, Object> bubble = new HashMap<String, Object>();
        bubble.put("radius", radius);
        // The bubble starts one radius beyond the left or right edge, at the target's height. For
        // a right corner with radius 100 on a 1080-wide screen, x = 1180.
        bubble.put("position", new PointF(right ? screen.width() + radius : -radius, target.y));
        bubble.put("targetPosition", target);
        viewController.updateBubbleViewForOffer(offer, bubble);
        HashMap<String, Object> assets = new HashMap<String, Object>(1);
        // Telemetry reports image index 0 as displayed as soon as the bubble is handed to the
        // controller.
        assets.put("index", 0);
        telemetryHandler.offerWasDisplayedWithData(offer, assets);
    }

    /**
     * The badge on the corner bubble counts the offers not shown yet.
     */
    private void showBadge() {
        int remaining = session.remainingNewOffersToDisplay();
        if (remaining > 0) {
            HashMap<String, Object> badge = new HashMap<String, Object>(2);
            PointF position = cornerPosition();
            // The badge sits 0.7 of a radius up and to the left of the corner bubble's centre,
            // whatever the corner. A radius of 100 at (930, 1770) puts it at (860, 1700).
            float offset = bubbleRadius() * 0.7f;
            badge.put("count", remaining);
            badge.put("position", new PointF(position.x - offset, position.y - offset));
            viewController.updateBadgeNotification(badge);
        } else {
            // When no new offers remain, any badge already shown is cleared.
            viewController.removeBadgeNotification();
        }
    }

    @Override
    public void offerDataUpdatedWithConfig(OfferConfig offerConfig) {
        // The new config is stored even when not waiting, so bubbleRadius and cornerPosition use
        // it from the next offer on.
        config = offerConfig;
        if (waitingForOffer) {
            // Before drawing starts there is no controller. startDrawingOverActivity applies the
            // stored config itself.
            if (viewController != null) {
                applyConfig();
            }
            showNextOffer();
        }
    }

    @Override
    public void offerImageDataUpdated() {
        if (waitingForOffer) {
            showNextOffer();
        }
    }

    @Override
    public void pauseDrawing() {
        viewController.setPaused(true);
    }

    @Override
    public void resumeDrawing() {
        viewController.setPaused(false);
    }

    @Override
    public void removeView() {
        // Does nothing when the controller is gone or was never attached to a parent.
        if (viewController != null && viewController.getParent() != null) {
            ((ViewGroup) viewController.getParent()).removeView(viewController);
        }
    }

    @Override
    public boolean isUIActive() {
        // True from startDrawingOverActivity until allBubblesRemoved clears the controller.
        return viewController != null;
    }

    /**
     * The bubbles fade off and the overlay goes when the last has gone; at once if asked, or if
     * there are none.
     */
    @Override
    public void deactivateUiWithListener(OfferGuiDeactivateListener offerGuiDeactivateListener, boolean removeImmediately) {
        deactivateListener = offerGuiDeactivateListener;
        // Unregistered first, so no new offer or badge appears while the bubbles fade.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        viewController.removeBadgeNotification();
        if (removeImmediately || viewController.numberOfBubblesActive() == 0) {
            allBubblesRemoved();
        } else {
            // The bubbles handle closeoffer themselves. This method returns without waiting, and
            // completion arrives later through allBubblesRemoved.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("closeoffer"));
        }
    }

    @Override
    public void allBubblesRemoved() {
        // Ignored unless a deactivation is pending, so bubbles removed in normal play do not tear
        // down the overlay.
        if (deactivateListener == null || viewController == null) {
            return;
        }
        removeView();
        viewController.cleanup();
        // The controller is cleared before the listener is told, so isUIActive already reports
        // false inside the callback. Dropping the listener afterwards makes a repeated call return
        // early.
        viewController = null;
        deactivateListener.deactivateUIComplete();
        deactivateListener = null;
    }

    @Override
    public OfferSession.OffersFrameInterval frameInterval() {
        return frameInterval;
    }

    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval) {
        // The value is kept even without a controller, and startDrawingOverActivity passes it on
        // later.
        this.frameInterval = frameInterval;
        if (viewController != null) {
            viewController.setFrameInterval(frameInterval);
        }
    }

    @Override
    public OfferSession.OffersUpdateMethod updateMethod() {
        return updateMethod;
    }

    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod) {
        this.updateMethod = offersUpdateMethod;
        if (viewController != null) {
            viewController.setUpdateMethod(offersUpdateMethod);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The screen's size may have changed.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // The next screenbounds call measures the screen again. Bubbles already placed are not
        // moved here.
        DeviceUtils.clearScreenBoundsCache();
    }

    @Override
    public void onPause() {
        viewController.onPause();
    }

    @Override
    public void onResume() {
        viewController.onResume();
    }
}
