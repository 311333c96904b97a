/*
 * Declares the callbacks for the four phases of a touch sequence: began, moved, ended and
 * cancelled. Each receives the raw MotionEvent and a responder View.
 */
package com.velteno.liboffers.gui.interaction;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEvents {

    // Touch event handlers.

    void touchesBegan(final MotionEvent motionEvent, final View responder);

    void touchesMoved(final MotionEvent motionEvent, final View responder);

    void touchesEnded(final MotionEvent motionEvent, final View responder);

    void touchesCancelled(final MotionEvent motionEvent, final View responder);
}
