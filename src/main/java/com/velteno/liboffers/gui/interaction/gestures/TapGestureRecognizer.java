/*
 * Reports a tap when a touch lifts within the touch slop of where it went down and no later than
 * the long-press timeout after it.
 */
package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A tap: a touch lifted within the touch slop of where it went down, before the tap timeout.
 */
public class TapGestureRecognizer extends GestureRecognizer {
    private static final long TAP_TIMEOUT_MS = ViewConfiguration.getLongPressTimeout();

    private float downX;
    private float downY;
    private long downTime;
    /**
     * Sticky: once the touch has left the slop, coming back does not make it a tap again.
     */
    private boolean moved;

    public TapGestureRecognizer(GestureEvents delegate, ViewConfiguration configuration) {
        super(delegate, configuration);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                // The lift point is checked as well, since it may lie beyond the last move; with
                // slop 16, down at (100, 100) and up at (110, 110) is about 14.1 away, still a
                // tap.
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (!moved && event.getEventTime() - downTime <= TAP_TIMEOUT_MS) {
                    recognized();
                }
                break;
            default:
                break;
        }
    }
}
