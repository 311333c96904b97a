/*
 * Declares the controls for a rendering view: setup, pause and resume, a paused flag, and the
 * update method and frame interval it runs with.
 */
package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;

public interface ViewController {

    void onSetupView();
    void onPause();
    void onResume();
    void setPaused(boolean paused);
    boolean isPaused();
    void setUpdateMethod(OffersUpdateMethod method);
    OffersUpdateMethod updateMethod();
    void setFrameInterval(OffersFrameInterval frameInterval);
    OffersFrameInterval frameInterval();

}
