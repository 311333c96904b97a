package com.velteno.liboffers.gui.renderer;

/**
 * Told by the bubble view controller when its last bubble has gone.
 */
public interface ViewControllerDelegate {
    void allBubblesRemoved();
}
