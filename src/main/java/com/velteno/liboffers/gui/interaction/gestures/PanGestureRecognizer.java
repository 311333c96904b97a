package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A drag: once the touch has moved beyond the touch slop, every move is recognized, with the
 * movement since the last one as its delta.
 */
public class PanGestureRecognizer extends GestureRecognizer {
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;
    private final PointF delta = new PointF();

    public PanGestureRecognizer(GestureEvents delegate, ViewConfiguration configuration) {
        super(delegate, configuration);
    }

    /**
     * A new point each call, so the caller may change and keep it.
     */
    public PointF getDelta() {
        return new PointF(delta.x, delta.y);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                }
                if (panning) {
                    delta.set(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    recognized();
                }
                break;
            default:
                break;
        }
    }
}
