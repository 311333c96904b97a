/*
 * Drives the bubble overlay: each update advances the scene graph and the view's background colour
 * by the time since the last update. Each draw clears the surface, then draws the scene graph and
 * the badge with an orthographic projection the size of the surface, origin top left and y down.
 * Bubbles are created as scene graph nodes from offer data, and local broadcasts about removed and
 * released offers tell the delegate when none is left or switch the grey background. Drawing and
 * badge removal both lock the controller, so the badge sprite is never shut down mid-draw.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.renderer.opengl.SpriteTextOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The overlay of the bubbles: each update runs the scene graph and the background colour, each draw
 * clears and draws them with a screen-sized projection, y pointing down.
 */
public class BubbleViewControllerOpenGLImpl extends OpenGLViewController implements BubbleViewController {
    /**
     * Half-opaque black in ARGB (alpha 0x80), dimming what lies behind the bubbles.
     */
    private static final int GREY_BACKGROUND_COLOUR = 0x80000000;

    private final float[] projectionMatrix = new float[16];
    /**
     * Starts true so the first draw builds the projection; onSetupView sets it again.
     */
    private boolean projectionMatrixChanged = true;
    private OfferGuiTelemetryHandler telemetryHandler;
    private OfferGuiSession session;
    /**
     * Held weakly so the controller does not keep the delegate alive; until one is set,
     * offerRemoved tells nobody.
     */
    private WeakReference<ViewControllerDelegate> delegate = new WeakReference<ViewControllerDelegate>(null);
    /**
     * Config from parseProperties, handed to each bubble created afterwards under "properties" and
     * read by offerReleased.
     */
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    private Sprite badge;
    private String badgeText;
    private PointF badgePosition;
    /**
     * Registered for two actions only, so anything that is not a removal is the "offerreleased"
     * broadcast.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BubbleNodeOpenGLImpl.EVENT_OFFER_REMOVED.equals(intent.getAction())) {
                offerRemoved(intent);
            } else {
                offerReleased(intent);
            }
        }
    };

    public BubbleViewControllerOpenGLImpl(Context context) {
        super(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(BubbleNodeOpenGLImpl.EVENT_OFFER_REMOVED));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("offerreleased"));
    }

    public void setSession(OfferGuiSession session) {
        this.session = session;
    }

    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler) {
        this.telemetryHandler = telemetryHandler;
    }

    @Override
    public int numberOfBubblesActive() {
        return Scenegraph.getInstance().nodesOfClass(BubbleNodeOpenGLImpl.class).size();
    }

    @Override
    public void setViewControllerDelegate(ViewControllerDelegate callback) {
        delegate = new WeakReference<ViewControllerDelegate>(callback);
    }

    @Override
    public void addBubbleViewFromClass(Class<?> bubbleViewClass) {
        addOpenGLViewFromClass(bubbleViewClass);
    }

    @Override
    protected void onOpenGLViewAdded(OpenGLView view) {
        super.onOpenGLViewAdded(view);
        // Views added here must be BubbleViews; any other class fails this cast.
        onBubbleViewAdded((BubbleView) view);
    }

    @Override
    public void onBubbleViewAdded(BubbleView bubbleView) {
        bubbleView.setBackgroundLayerEnabled(backgroundLayerEnabled());
    }

    /**
     * The screen dims behind the bubbles while the background layer is on.
     */
    @Override
    public void setBackgroundLayerEnabled(boolean enabled) {
        OpenGLView view = getOpenGLView();
        view.setBackgroundLayerEnabled(enabled);
        view.setTargetBackgroundColour(enabled ? GREY_BACKGROUND_COLOUR : Color.TRANSPARENT);
    }

    @Override
    public boolean backgroundLayerEnabled() {
        return getOpenGLView() != null && getOpenGLView().isBackgroundLayerEnabled();
    }

    /**
     * Shows properties' "count" on a badge at properties' "position".
     */
    @Override
    public void updateBadgeNotification(HashMap<String, Object> properties) {
        badgeText = String.valueOf(properties.get("count"));
        badgePosition = (PointF) properties.get("position");
        // Only the text and place are stored; dropping the sprite makes the next draw rebuild it
        // with the new count.
        removeBadgeSprite();
    }

    @Override
    public void removeBadgeNotification() {
        badgeText = null;
        removeBadgeSprite();
    }

    private synchronized void removeBadgeSprite() {
        if (badge != null) {
            badge.shutdown();
            badge = null;
        }
    }

    /**
     * Puts a bubble for the offer on screen. properties holds what its states read plus its
     * "radius", "position" and "targetPosition".
     */
    @Override
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties) {
        // A copy, so the entries added below do not change the caller's map.
        HashMap<String, Object> data = new HashMap<String, Object>(properties);
        data.put("offer", offer);
        data.put("session", session);
        data.put("telemetry", telemetryHandler);
        data.put("properties", this.properties);
        Scenegraph.getInstance().createNode(BubbleNodeOpenGLImpl.class.getName(), true, data, getContext());
    }

    @Override
    public void cleanup() {
        // The receiver goes first, so no removal or release broadcast reaches the controller while
        // its view and nodes are torn down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        doCleanup();
        getOpenGLView().cleanup();
        Scenegraph.getInstance().removeAllNodes();
        removeBadgeSprite();
    }

    @Override
    public void offerRemoved(Intent intent) {
        ViewControllerDelegate delegate = this.delegate.get();
        // The delegate hears only when the last bubble has gone, not on each removal.
        if (numberOfBubblesActive() == 0 && delegate != null) {
            delegate.allBubblesRemoved();
        }
    }

    /**
     * After a release the grey background goes away, unless the config keeps it.
     */
    @Override
    public void offerReleased(Intent intent) {
        // Anything but Boolean.TRUE under that key, a missing key included, turns the background
        // off.
        setBackgroundLayerEnabled(Boolean.TRUE.equals(properties.get("enableGreyBackgroundAfterAutoRelease")));
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    protected void update() {
        double timestep = timeSinceLastUpdate();
        // The second argument counts 60-per-unit frames: a timestep of 1/60 gives 1.0 and 1/30
        // gives 2.0.
        Scenegraph.getInstance().update(timestep, timestep * 60.0);
        getOpenGLView().updateWithTimestep(timestep, timestep * 60.0);
    }

    @Override
    public void onSetupView() {
        projectionMatrixChanged = true;
    }

    /**
     * rect is null until the GL surface has been set up; the screen's size serves then.
     */
    @Override
    public synchronized void openGLViewDrawInRect(OpenGLView view, Rect rect) {
        float width = rect != null ? rect.width() : DeviceUtils.screenbounds(getContext()).width();
        float height = rect != null ? rect.height() : DeviceUtils.screenbounds(getContext()).height();
        if (projectionMatrixChanged) {
            // bottom is height and top is 0, so y grows downward in pixels, as on screen.
            Matrix.orthoM(projectionMatrix, 0, 0, width, height, 0, -1000.0f, 1000.0f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Source colours are taken as already multiplied by their alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Scenegraph.getInstance().draw(projectionMatrix, projectionMatrixChanged);
        drawBadge();
        // Cleared only after the badge has also seen the flag, so both pick up a new projection on
        // the same frame.
        projectionMatrixChanged = false;
    }

    private void drawBadge() {
        if (badgeText == null || badgePosition == null) {
            return;
        }
        boolean created = false;
        // Built here, inside the locked draw, whenever it has been removed; its name carries the
        // text, so each count gets its own name.
        if (badge == null) {
            float density = DeviceUtils.contentScaleFactor(getContext());
            // At density 2 the texture is 48 by 48 pixels with a 32-pixel font, and the sprite is
            // scaled by 24.
            int size = (int) (24 * density);
            badge = new SpriteTextOpenGLImpl(getContext(), "badge" + badgeText, badgeText, new Point(size, size), Paint.Align.CENTER,
                    Typeface.DEFAULT_BOLD, 16 * density, Color.WHITE, Color.RED, null);
            created = true;
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, badgePosition.x, badgePosition.y, 0.0f);
        float halfSize = 12 * DeviceUtils.contentScaleFactor(getContext());
        Matrix.scaleM(matrix, 0, halfSize, halfSize, 1.0f);
        badge.setMatrix(matrix);
        // A newly built sprite must take the projection too, even when the projection has not
        // changed.
        badge.drawWithProjectionMatrix(projectionMatrix, projectionMatrixChanged || created);
    }
}
