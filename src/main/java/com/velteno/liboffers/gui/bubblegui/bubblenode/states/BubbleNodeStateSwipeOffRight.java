/*
 * Drives a bubble node off the right edge of the screen. enter points the owner rightward at a
 * fixed speed, and each update advances the position by velocity times timestep, scaled per axis
 * by a device screen factor, until the node has fully left the screen, when it returns "close"
 * instead of moving.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

public class BubbleNodeStateSwipeOffRight extends BubbleNodeStateImpl {
    public BubbleNodeStateSwipeOffRight(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        SceneNode owner = owner();
        if(owner != null) {
            owner.setDirection(new PointF(1, 0));
            owner.setSpeed(600);

            createSwipeAudioNode();
        }
    }

    private void createSwipeAudioNode() {
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        SceneNode owner = owner();
        if(owner == null)
            return null;

        // get the necessary info from the owner object

        Context context = owner.getContext();
        RectF screenBounds = DeviceUtils.screenbounds(context);
        PointF currentPos = owner.position();
        PointF currentVelocity = owner.velocity();

        PointF deviceScreenScaleFactor = DeviceUtils.nominalScreenSizeScaleFactorsComparedToiOS(owner.getContext());

        // step the position
        float xpos = currentPos.x + currentVelocity.x * (float)timestep * deviceScreenScaleFactor.x;
        float ypos = currentPos.y + currentVelocity.y * (float)timestep * deviceScreenScaleFactor.y;

        // if completely off the screen then return a close request
        float rad = owner.radius();
        // Same as xpos - rad > right, so the whole radius has passed the edge; with right 1080 and
        // rad 50, close is requested once xpos exceeds 1130, and that last step is not written to
        // the owner.
        if(xpos + rad > screenBounds.right + rad * 2) {
            return "close";

        } else {
            // otherwise step the position
            owner.setPosition(new PointF(xpos, ypos));
        }

        // Null while the node is still on screen, so no transition is requested.
        return null;
    }
}
