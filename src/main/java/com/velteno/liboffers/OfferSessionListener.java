package com.velteno.liboffers;

/**
 * Told when the game should stop or restart drawing, and when offers are released or closed.
 */
public interface OfferSessionListener {

    void pauseDrawing();

    void restartDrawing();

    void offersReleased();

    void offersClosed();
}
