/*
 * Declares the operations a bubble view controller exposes: configuration (telemetry, delegate,
 * visibility, background layer), building bubble views from a class, updating badge notifications
 * and per-offer views from property maps, and teardown. Further methods take intents from
 * broadcast receivers for offer removal and release, receive notice of added bubble views, and
 * parse dialog properties.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.HashMap;

public interface BubbleViewController {
    /**
     * The abstract keyword is redundant here; every interface method is implicitly public and
     * abstract.
     */
    abstract void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler);

    abstract int numberOfBubblesActive();

    abstract void setViewControllerDelegate(ViewControllerDelegate callback);

    abstract void setVisibility(int visibility);

    abstract int getVisibility();

    abstract void addBubbleViewFromClass(Class<?> bubbleViewControllerClass);

    abstract void setBackgroundLayerEnabled(boolean b);

    abstract boolean backgroundLayerEnabled();

    abstract void updateBadgeNotification(HashMap<String, Object> properties);

    abstract void removeBadgeNotification();

    abstract void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties);

    abstract void cleanup();

    //-------------------------------------------------------------
    // BubbleView subview support methods
    //-------------------------------------------------------------

    abstract void onBubbleViewAdded(BubbleView bubbleView);

    //-------------------------------------------------------------
    // Broadcast receivers
    //-------------------------------------------------------------

    abstract void offerRemoved(Intent intent);

    /**
     * Takes the broadcast Intent itself, so any extras it carries are left for the implementation
     * to read.
     */
    abstract void offerReleased(Intent intent);

    // -------------------------------------------------------------
    // Parsing dialog properties
    // -------------------------------------------------------------
    abstract void parseProperties(HashMap<String, Object> properties);
}
