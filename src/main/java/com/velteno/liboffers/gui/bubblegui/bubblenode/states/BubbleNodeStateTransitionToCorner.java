/*
 * Lets a bubble node glide toward a corner target while the user may drag, fling or tap it, and
 * picks the next state from what happened. Touch and gesture callbacks move the node and set
 * flags; update reads those flags each frame, interpolating toward targetPos until it settles and
 * returns "corner", or broadcasting "shownextoffer" and returning "release" or
 * "releasewithvelocity". enter resets the flags and broadcasts a badge request with the owner's
 * hash code and offer id, so setOfferId belongs before enter and setTargetPos before the first
 * update.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

public class BubbleNodeStateTransitionToCorner extends BubbleNodeStateImpl implements GestureEvents, TouchEvents {

    /**
     * State name update returns; it persists across frames until enter resets it, and a release
     * name overwrites "corner".
     */
    private String nextState;
    private boolean releaseBubble;
    private boolean moved;
    /**
     * Last pan delta after axis inversion, averaged into the release delta in touchesEnded.
     */
    private PointF lastTranslation;
    /**
     * Touch point from the most recent move event; touchesEnded measures its final drag step from
     * here.
     */
    private PointF lastLocation;
    /**
     * Kept by reference and handed straight to setPosition once the interpolation settles.
     */
    private PointF targetPos;
    private boolean releaseBubbleWithVelocity;
    /**
     * The inversion flags flip the sign of pan and release deltas, affecting both the position
     * step and the fling velocity.
     */
    private boolean invertedYAxis = false;
    private boolean invertedXAxis;
    private String offerId;

    public BubbleNodeStateTransitionToCorner(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        // Release flags, the pan flag and nextState are cleared on each entry, so update returns
        // null until something new happens.
        releaseBubble = false;
        releaseBubbleWithVelocity = false;
        moved = false;
        nextState = null;

        SceneNode owner = owner();

        if(owner != null) {
            // Turn on the badge notification for this offer
            Intent intent = new Intent("showbadgenotification");
            intent.putExtra("ownerhashcode", owner.hashCode());
            intent.putExtra("offerid", offerId);
            LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
        }
    }

    //-------------------------------------------------------------
    // Touch receiver protocol
    //-------------------------------------------------------------

    @Override
    public void touchesBegan(MotionEvent touchEvent, View view) {}

    @Override
    public void touchesMoved(MotionEvent touchEvent, View view) {
        lastLocation = new PointF(touchEvent.getX(), touchEvent.getY());
    }

    @Override
    public void touchesCancelled(MotionEvent touchEvent, View view) {}

    @Override
    public void touchesEnded(MotionEvent touchEvent, View view) {
        // This only runs after a pan, so lastTranslation and lastLocation have been set by then.
        if(moved) {
            PointF location = new PointF(touchEvent.getX(), touchEvent.getY());
            PointF prevLocation = lastLocation;

            // The release delta is the average of the last move step and the last pan delta; for
            // x, a final step of 4 and a pan delta of 10 give 7.
            float deltaX = location.x - prevLocation.x;
            float deltaY = location.y - prevLocation.y;

            if(invertedYAxis)
                deltaY = -deltaY;
            if(invertedXAxis)
                deltaX = -deltaX;

            deltaX += lastTranslation.x;
            deltaY += lastTranslation.y;

            deltaX *= 0.5f;
            deltaY *= 0.5f;

            PointF delta = new PointF(deltaX, deltaY);

            // The same delta nudges the position and then becomes the fling direction and speed.
            updatePositionFromTouchEvent(delta);
            updateDirectionAndSpeedFromTouchEvent(delta);

            releaseBubble = true;
        }
    }

    //-------------------------------------------------------------
    // Gesture receiver protocol
    //-------------------------------------------------------------

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {
        // A tap requests a velocity release; a pan moves the node at once and sets moved, which
        // halts the corner interpolation in update.
        if(gestureRecognizer instanceof TapGestureRecognizer) {
            releaseBubbleWithVelocity = true;

        } else if(gestureRecognizer instanceof PanGestureRecognizer) {
            moved = true;
            PanGestureRecognizer panGesture = (PanGestureRecognizer)gestureRecognizer;
            PointF translate = panGesture.getDelta();

            if(invertedYAxis)
                translate.y = -translate.y;
            if(invertedXAxis)
                translate.x = -translate.x;

            lastTranslation = translate;

            updatePositionFromTouchEvent(translate);
        }
    }

    //-------------------------------------------------------------
    // State protocol
    //-------------------------------------------------------------

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        SceneNode owner = owner();
        if(owner == null)
            return null;

        if(!moved) {
            PointF position = owner.position();

            // Moves 10% of the remaining distance per nominal frame, scaled by the timestep
            // factor; with x at 100, target 200 and factor 1, the new x is 110.
            float timeCompensatedInterpRate = 0.1f * (float) nominalTimestepFactor;

            float newPosX = position.x + (targetPos.x - position.x) * timeCompensatedInterpRate;
            float newPosY = position.y + (targetPos.y - position.y) * timeCompensatedInterpRate;

            // if we are close to the target then just set to that target and go into the corner state
            if(Math.abs(newPosX - position.x) < 0.005f && Math.abs(newPosY - position.y) < 0.005f) {
                owner.setPosition(targetPos);
                nextState = "corner";
            } else {
                owner.setPosition(new PointF(newPosX, newPosY));
            }
        }

        // Release checks run after the interpolation, so they override "corner"; releaseBubble
        // wins if both flags are set, and the flags stay set until enter clears them.
        if(releaseBubble) {
            // if we are being released then ask the controller to show the next offer
            Intent releasedIntent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(releasedIntent);
            nextState = "release";

        } else if(releaseBubbleWithVelocity) {
            // if we are being released then ask the controller to show the next offer
            Intent releasedIntent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(releasedIntent);
            nextState = "releasewithvelocity";
        }

        return nextState;
    }

    //-------------------------------------------------------------
    // Private methods
    //-------------------------------------------------------------

    private void updatePositionFromTouchEvent(PointF delta) {
        SceneNode owner = owner();
        if(owner != null) {
            // update the position
            float xpos = owner.position().x + delta.x;
            float ypos = owner.position().y + delta.y;
            owner.setPosition(new PointF(xpos, ypos));
        }
    }

    private void updateDirectionAndSpeedFromTouchEvent(PointF delta) {
        SceneNode owner = owner();
        if(owner != null) {
            // update the direction
            owner.setDirection(delta);

            // Direction is the raw, unnormalized delta; speed is its length times 30, capped at
            // BUBBLE_SPEED_LIMIT_MAX, so a delta of (3, 4) gives length 5 and speed 150 before the
            // cap.
            float lengthSqr = delta.x * delta.x + delta.y * delta.y;
            float length = (float)Math.sqrt(lengthSqr);

            // update the speed
            float speed = length * 30.0f;
            owner.setSpeed(Math.min(speed, BubbleNode.BUBBLE_SPEED_LIMIT_MAX));
        }
    }

    public void setOfferId(String id) {
        offerId = id;
    }

    public void setTargetPos(PointF targetPos) {
        this.targetPos = targetPos;
    }

    public void setInvertedYAxis(boolean v) {
        invertedYAxis = v;
    }

    public void setInvertedXAxis(boolean v) {
        invertedXAxis = v;
    }
}
