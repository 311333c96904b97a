/*
 * Notifies the owner when the offer overlay takes or gives up the screen.
 */
package com.velteno.liboffers.session;

interface OfferGUIControllerDelegate
{
    public void guiControllerWillResignScreen();

    public void guiControllerWillTakeOverScreen();
}
