package com.velteno.liboffers.gui.interaction.gestures;

/**
 * Told when a gesture recognizer has seen its gesture.
 */
public interface GestureEvents {
    void gestureRecognized(GestureRecognizer gestureRecognizer);
}
