package com.velteno.liboffers.gui.misc;

/**
 * Called by UpdateProxy on every update tick.
 */
public interface UpdateProxyDelegate {
    void doUpdate();
}
