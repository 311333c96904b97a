/*
 * One offer's bubble in the OpenGL scene. initWithData sets its size, start position and icon
 * scale. It then builds the state machine (intro delay, move to corner, corner, release, pop,
 * swipe-off, fade-off, floating), adds an icon transition behaviour if the offer names one, and
 * enters the intro delay. Each update first runs events queued by broadcast callbacks, then steps
 * the state machine and the behaviours. A returned state name "close" removes the node and
 * broadcasts EVENT_OFFER_REMOVED. draw composes the icon's own matrix from position, offset,
 * rotation and scale. Touches that begin inside the radius go to the gesture recognizers and to
 * the current state.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.BubbleNodeBehaviourIconTransition;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.BubbleNodeBehaviourIconTransitionSwitch;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStatePop;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateRelease;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateReleaseWithVelocity;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.misc.Behaviour;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The bubble of one offer: its body and the offer's icon, moved by its states from the intro delay
 * to the corner and on. Broadcasts reach it on the main thread and are queued until its next
 * update, on the GL thread. Its sprites are made there too, when it is first drawn.
 */
public class BubbleNodeOpenGLImpl extends SceneNode implements BubbleNode, GestureEvents, TouchEvents {
    private static final String LOG_TAG = "OffersBubbleNode";
    /**
     * The icon is 0.7 of the bubble's radius on each axis. For example, a radius of 80 gives an
     * icon scale of 56.
     */
    private static final float ICON_SCALE_FACTOR = 0.7f;
    /** Seconds an icon shows before the offer's transition moves to its next image. */
    private static final double ICON_TRANSITION_TIME = 3.0;
    /** Broadcast when the node has left the scene graph, with ownerhashcode and offerid. */
    public static final String EVENT_OFFER_REMOVED = "offerremoved";

    private final StateMachine states = new StateMachine();
    private final List<Behaviour> behaviours = new ArrayList<Behaviour>(1);
    /**
     * Filled from the main thread by broadcast callbacks and drained on the GL thread in update.
     * It is a concurrent queue so both threads can use it without a lock.
     */
    private final ConcurrentLinkedQueue<Runnable> pendingEvents = new ConcurrentLinkedQueue<Runnable>();
    private Offer offer;
    private OfferGuiSession session;
    private OfferGuiTelemetryHandler telemetry;
    private BubbleNodeBroadcastReceiver receiver;
    private TapGestureRecognizer tapRecognizer;
    private PanGestureRecognizer panRecognizer;
    /**
     * Set on ACTION_DOWN when the touch lands inside the radius, and cleared on up or cancel.
     */
    private boolean tracking;
    /**
     * Set when this bubble's offer is activated, so remove skips the closed telemetry for it.
     */
    private boolean activated;

    private Sprite bodySprite;
    private Sprite iconSprite;
    private PointF originalIconScale;
    private PointF iconScale;
    /**
     * Rotation and offset start at zero, so the icon sits unrotated on the bubble's centre until a
     * state or behaviour changes them.
     */
    private PointF iconRotation = new PointF();
    private PointF iconOffset = new PointF();
    private boolean iconScaleLocked;
    private boolean inTransition;
    /**
     * The index of the image shown. assetDictionary reports it to telemetry.
     */
    private int iconIndex;
    private int nextIconIndex;

    public BubbleNodeOpenGLImpl(Context context) {
        super(context);
    }

    /**
     * Data: "offer", "session", "telemetry", "properties" (what the states read), "radius",
     * "position" (where it starts) and "targetPosition" (its corner).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initWithData(HashMap<String, Object> data) {
        offer = (Offer) data.get("offer");
        session = (OfferGuiSession) data.get("session");
        telemetry = (OfferGuiTelemetryHandler) data.get("telemetry");
        // The radius must be boxed as a Float. A missing key throws NullPointerException, and a
        // Double throws ClassCastException.
        float radius = (Float) data.get("radius");
        setRadius(radius);
        setScale(new PointF(radius, radius));
        setPosition((PointF) data.get("position"));
        // The original icon scale is kept apart from the working one. iconScale gets a copy, so
        // changing one never changes the other.
        originalIconScale = new PointF(radius * ICON_SCALE_FACTOR, radius * ICON_SCALE_FACTOR);
        iconScale = getOriginalIconScale();

        BubbleNodeStateIntroDelay introDelay = new BubbleNodeStateIntroDelay(this);
        // The intro delay hands over to the next state by name, so this string must match the key
        // added below.
        introDelay.setNextState("transitiontocorner");
        BubbleNodeStateTransitionToCorner transitionToCorner = new BubbleNodeStateTransitionToCorner(this);
        transitionToCorner.setTargetPos((PointF) data.get("targetPosition"));
        transitionToCorner.setOfferId(String.valueOf(offer.getId()));
        BubbleNodeStatePop pop = new BubbleNodeStatePop(this);
        pop.setOffer(offer);
        states.add("introdelay", introDelay);
        states.add("transitiontocorner", transitionToCorner);
        states.add("corner", new BubbleNodeStateCorner(this));
        states.add("release", new BubbleNodeStateRelease(this));
        // The "cornerTap" string is passed to the release-with-velocity state as given.
        states.add("releasewithvelocity", new BubbleNodeStateReleaseWithVelocity(this, "cornerTap"));
        states.add("pop", pop);
        states.add("swipeoffright", new BubbleNodeStateSwipeOffRight(this));
        states.add("fadeoff", new BubbleNodeStateFadeOff(this));
        states.add("floating", new BubbleNodeStateFloating(this));
        // The same properties map goes to every state here and to every behaviour below.
        states.parseProperties((HashMap<String, Object>) data.get("properties"));

        String transitionType = offer.getTransitionType();
        // "switch" gets its own behaviour. Only the three types BubbleNodeBehaviourIconTransition
        // accepts are passed to it, so its exception is never raised from here. Any other or null
        // type adds no behaviour and leaves a fixed icon.
        if ("switch".equals(transitionType)) {
            behaviours.add(new BubbleNodeBehaviourIconTransitionSwitch(ICON_TRANSITION_TIME));
        } else if ("fade".equals(transitionType) || "flip".equals(transitionType) || "scale".equals(transitionType)) {
            behaviours.add(new BubbleNodeBehaviourIconTransition(transitionType, ICON_TRANSITION_TIME, this));
        }
        for (Behaviour behaviour : behaviours) {
            behaviour.parseProperties((HashMap<String, Object>) data.get("properties"));
        }
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        tapRecognizer = new TapGestureRecognizer(this, configuration);
        panRecognizer = new PanGestureRecognizer(this, configuration);
        receiver = new BubbleNodeBroadcastReceiver(this, getContext());
        // The first state is entered last, after every state and behaviour exists.
        states.enter("introdelay");
    }

    public Offer getOffer() {
        return offer;
    }

    @Override
    public void update(double timestep, double nominalTimestepFactor) {
        Runnable event;
        // Draining the queue first means a queued close, activation or removal takes effect before
        // this frame's state step.
        while ((event = pendingEvents.poll()) != null) {
            event.run();
        }
        // Stops here when the node reports itself removed, for example after a queued removeNode
        // ran remove(). No state or behaviour steps after that.
        if (isRemoved()) {
            return;
        }
        String previous = states.currentName();
        String next = states.update(timestep, nominalTimestepFactor);
        // The state machine returns the name of the state it is in after stepping. A change from
        // the previous name is logged.
        if (next != null && !next.equals(previous)) {
            OffersLog.i(LOG_TAG, "Offer " + offer.getId() + ": " + previous + " -> " + next, true);
            if (next.equals("releasewithvelocity")) {
                // Released by a tap, the bubble sets off towards the middle of the screen.
                RectF screen = DeviceUtils.screenbounds(getContext());
                PointF position = position();
                // The direction is passed as the raw difference to the screen centre. For example,
                // at (930, 1770) on a 1080 × 1920 screen it is (-390, -810).
                setDirection(new PointF(screen.centerX() - position.x, screen.centerY() - position.y));
            }
        }
        // No state is registered under "close". When update returns that name, the node is
        // finished.
        if ("close".equals(next)) {
            remove();
            return;
        }
        for (Behaviour behaviour : behaviours) {
            behaviour.update(timestep, nominalTimestepFactor, this);
        }
    }

    private void remove() {
        removeFromScenegraph();
        // Closed telemetry is sent only for offers that were not activated, so an activated offer
        // is not also reported as closed.
        if (telemetry != null && !activated) {
            telemetry.offerWasClosedWithData(offer, assetDictionary());
        }
        Intent intent = new Intent(EVENT_OFFER_REMOVED);
        // The hash code identifies the node to listeners. It is the same value isOwner compares on
        // incoming intents.
        intent.putExtra("ownerhashcode", hashCode());
        intent.putExtra("offerid", String.valueOf(offer.getId()));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void shutdown() {
        // Shutdown stops the receiver, then frees both sprites through recreateAssets.
        receiver.shutdown();
        recreateAssets();
    }

    private HashMap<String, Object> assetDictionary() {
        HashMap<String, Object> assets = new HashMap<String, Object>(1);
        assets.put("index", iconIndex);
        return assets;
    }

    //region Drawing

    @Override
    public void draw(float[] projectionMatrix, boolean projectionMatrixChanged) {
        // The created flag forces the projection matrix onto newly made sprites, even when the
        // caller says it has not changed.
        boolean created = false;
        if (bodySprite == null) {
            bodySprite = new SpriteOpenGLImpl(getContext(), "bubble", "bubble.png", null);
            created = true;
        }
        if (iconSprite == null) {
            // Stays null while the offer has no images, so every draw retries until one arrives.
            iconSprite = createIconSprite();
            created = true;
        }
        bodySprite.setMatrix(modelMatrix());
        bodySprite.setAlphaMultiplier(alphaMultiplier());
        bodySprite.drawWithProjectionMatrix(projectionMatrix, projectionMatrixChanged || created);
        if (iconSprite != null) {
            // The icon gets its own matrix rather than the node's. It translates to position plus
            // offset, rotates about x then y (radians turned to degrees), then scales by
            // iconScale.
            float[] matrix = new float[16];
            PointF position = position();
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, position.x + iconOffset.x, position.y + iconOffset.y, 0.0f);
            Matrix.rotateM(matrix, 0, (float) Math.toDegrees(iconRotation.x), 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(matrix, 0, (float) Math.toDegrees(iconRotation.y), 0.0f, 1.0f, 0.0f);
            Matrix.scaleM(matrix, 0, iconScale.x, iconScale.y, 1.0f);
            iconSprite.setMatrix(matrix);
            // A SpriteOpenGLImpl always follows the node's alpha. An array sprite takes it only
            // while the node is below full opacity; otherwise the array's own alpha stands.
            if (iconSprite instanceof SpriteOpenGLImpl || alphaMultiplier() < 1.0f) {
                iconSprite.setAlphaMultiplier(alphaMultiplier());
            }
            iconSprite.drawWithProjectionMatrix(projectionMatrix, projectionMatrixChanged || created);
        }
    }

    /**
     * One image gives a plain sprite, several an array the transitions can switch between; none
     * gives no icon yet.
     */
    private Sprite createIconSprite() {
        List<Bitmap> images = offer.offerImages();
        if (images.isEmpty()) {
            return null;
        }
        // The identifier includes the image count. Offer 7 with 3 images gives "icon7_3", so a
        // sprite rebuilt after more images arrive gets a different identifier.
        String identifier = "icon" + offer.getId() + "_" + images.size();
        if (images.size() == 1) {
            return new SpriteOpenGLImpl(getContext(), identifier, images.get(0), null, false);
        }
        return new SpriteArrayOpenGLImpl(getContext(), identifier, images, null);
    }

    /**
     * Sprites are made again from the offer's images on the next draw.
     */
    @Override
    public void recreateAssets() {
        if (bodySprite != null) {
            bodySprite.shutdown();
            bodySprite = null;
        }
        if (iconSprite != null) {
            iconSprite.shutdown();
            iconSprite = null;
        }
    }

    //endregion

    //region Touch

    /**
     * A touch that goes down inside the bubble is its own until it lifts.
     */
    @Override
    public boolean touchEvent(MotionEvent event, View view) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            PointF position = position();
            // The hit test runs only on the down event: the distance from the centre must be at
            // most the radius. With radius 80, a touch 60 right and 60 down is about 84.9 away, so
            // it misses.
            tracking = Math.hypot(event.getX() - position.x, event.getY() - position.y) <= radius();
        }
        if (!tracking) {
            // Returns false, so the caller sees touches outside the bubble as unhandled.
            return false;
        }
        // Both recognizers see every event of a tracked touch, before the current state does.
        tapRecognizer.onTouchEvent(event);
        panRecognizer.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchesBegan(event, view);
                break;
            case MotionEvent.ACTION_MOVE:
                touchesMoved(event, view);
                break;
            case MotionEvent.ACTION_UP:
                touchesEnded(event, view);
                // Tracking is cleared only after dispatch, so the state still receives the up or
                // cancel event.
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchesCancelled(event, view);
                tracking = false;
                break;
            default:
                break;
        }
        return true;
    }

    private TouchEvents touchState() {
        State state = states.current();
        // Returns null when the current state does not handle touches. The four touch methods then
        // drop the event.
        return state instanceof TouchEvents ? (TouchEvents) state : null;
    }

    @Override
    public void touchesBegan(MotionEvent motionEvent, View responder) {
        if (touchState() != null) {
            touchState().touchesBegan(motionEvent, responder);
        }
    }

    @Override
    public void touchesMoved(MotionEvent motionEvent, View responder) {
        if (touchState() != null) {
            touchState().touchesMoved(motionEvent, responder);
        }
    }

    @Override
    public void touchesEnded(MotionEvent motionEvent, View responder) {
        if (touchState() != null) {
            touchState().touchesEnded(motionEvent, responder);
        }
    }

    @Override
    public void touchesCancelled(MotionEvent motionEvent, View responder) {
        if (touchState() != null) {
            touchState().touchesCancelled(motionEvent, responder);
        }
    }

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {
        State state = states.current();
        if (state instanceof GestureEvents) {
            ((GestureEvents) state).gestureRecognized(gestureRecognizer);
        }
    }

    //endregion

    //region BubbleNode broadcasts

    private boolean isOwner(Intent intent) {
        // An intent without the extra yields 0, which matches only a node whose hashCode is 0.
        return intent.getIntExtra("ownerhashcode", 0) == hashCode();
    }

    @Override
    public void activateOffer(Intent intent) {
        if (isOwner(intent)) {
            // The work is queued rather than run here, so state and telemetry change on the update
            // thread.
            pendingEvents.add(new Runnable() {
                @Override
                public void run() {
                    activated = true;
                    telemetry.offerWasActivatedWithData(offer, assetDictionary());
                    // Telemetry is told before the session. Both receive the index of the image
                    // shown at that moment.
                    session.activateOfferWithData(offer, assetDictionary());
                    // The popped bubble is gone at once; leaving the pop state ends the activation.
                    setAlphaMultiplier(0.0f);
                    states.enter("fadeoff");
                }
            });
        }
    }

    @Override
    public void closeOffer(Intent intent) {
        // There is no owner check, so every node that receives this fades off.
        pendingEvents.add(new Runnable() {
            @Override
            public void run() {
                states.enter("fadeoff");
            }
        });
    }

    @Override
    public void removeNode(Intent intent) {
        // There is no owner check here either. Each receiving node runs remove() on its next
        // update.
        pendingEvents.add(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    @Override
    public void offerReleased(Intent intent) {
        if (isOwner(intent)) {
            pendingEvents.add(new Runnable() {
                @Override
                public void run() {
                    telemetry.offerWasReleasedWithData(offer, assetDictionary());
                    session.offerWasReleasedWithData(offer, assetDictionary());
                }
            });
        }
    }

    /**
     * A new image of this offer: the icon is made again from all its images.
     */
    @Override
    public void offerImagesUpdated(Intent intent) {
        // Matched by offer id rather than owner hash, so every bubble of that offer rebuilds its
        // icon.
        if (offer.getId().equals(intent.getSerializableExtra("identifier"))) {
            pendingEvents.add(new Runnable() {
                @Override
                public void run() {
                    // Freeing the sprite makes the next draw call createIconSprite again, this
                    // time with the full image list.
                    if (iconSprite != null) {
                        iconSprite.shutdown();
                        iconSprite = null;
                    }
                }
            });
        }
    }

    //endregion

    //region Icon

    public Sprite getIconSprite() {
        return iconSprite;
    }

    public boolean isIconScaleLocked() {
        return iconScaleLocked;
    }

    public void setIconScaleLocked(boolean locked) {
        iconScaleLocked = locked;
    }

    @Override
    public PointF getIconScale() {
        // The getters and setters copy the point, so no caller shares the stored object.
        return new PointF(iconScale.x, iconScale.y);
    }

    @Override
    public void setIconScale(PointF scale) {
        iconScale = new PointF(scale.x, scale.y);
    }

    public PointF getOriginalIconScale() {
        return new PointF(originalIconScale.x, originalIconScale.y);
    }

    public PointF getIconRotation() {
        return new PointF(iconRotation.x, iconRotation.y);
    }

    public void setIconRotation(PointF rotation) {
        iconRotation = new PointF(rotation.x, rotation.y);
    }

    @Override
    public void setIconOffset(PointF offset) {
        iconOffset = new PointF(offset.x, offset.y);
    }

    public void setInTransition(boolean inTransition) {
        this.inTransition = inTransition;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public int getNextIconIndex() {
        return nextIconIndex;
    }

    public void setNextIconIndex(int nextIconIndex) {
        this.nextIconIndex = nextIconIndex;
    }

    @Override
    public float targetSpeed() {
        // The target speed is the inherited BUBBLE_SPEED_LIMIT_MAX.
        return BUBBLE_SPEED_LIMIT_MAX;
    }

    @Override
    public float iconScaleFactor() {
        return ICON_SCALE_FACTOR;
    }

    //endregion
}
