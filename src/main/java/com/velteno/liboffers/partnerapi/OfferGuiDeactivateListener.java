package com.velteno.liboffers.partnerapi;

/**
 * Told when the GUI has finished going away.
 */
public interface OfferGuiDeactivateListener
{
    public void deactivateUIComplete();
}
