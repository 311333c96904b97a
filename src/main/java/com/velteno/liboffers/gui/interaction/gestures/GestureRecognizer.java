package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * Watches one touch sequence and tells its delegate when its gesture is seen. Movement within the
 * touch slop of the first touch does not count as moving.
 */
public abstract class GestureRecognizer {
    private final WeakReference<GestureEvents> delegate;
    protected final float touchSlop;

    protected GestureRecognizer(GestureEvents delegate, float touchSlop) {
        this.delegate = new WeakReference<GestureEvents>(delegate);
        this.touchSlop = touchSlop;
    }

    protected GestureRecognizer(GestureEvents delegate, ViewConfiguration configuration) {
        this(delegate, configuration.getScaledTouchSlop());
    }

    public abstract void onTouchEvent(MotionEvent event);

    protected void recognized() {
        GestureEvents delegate = this.delegate.get();
        if (delegate != null) {
            delegate.gestureRecognized(this);
        }
    }
}
