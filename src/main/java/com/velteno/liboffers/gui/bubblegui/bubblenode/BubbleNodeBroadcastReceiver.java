package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Routes local broadcasts to one BubbleNode. The constructor registers the receiver, so every
 * instance must be paired with shutdown() or it stays registered with LocalBroadcastManager.
 */
public final class BubbleNodeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Held weakly so that registration does not keep the node alive. Once the node is collected,
     * onReceive drops every broadcast.
     */
    private final WeakReference<BubbleNode> owner;
    private final Context context;

    // Local intent events
    private static final String EVENT_ACTIVATE_OFFER = "activateoffer";
    private static final String EVENT_CLOSE_OFFER = "closeoffer";
    private static final String EVENT_REMOVE_NODE = "removenode";
    private static final String EVENT_OFFER_RELEASED = "offerreleased";
    private static final String EVENT_OFFER_IMAGES_UPDATED = "offerimagesupdated";



    public BubbleNodeBroadcastReceiver(BubbleNode owner, Context context){
        this.owner = new WeakReference<BubbleNode>(owner);
        this.context = context;
        registerBroadcastListeners();
    }

    private void registerBroadcastListeners() {
        // One receiver is registered under five filters. The single unregisterReceiver call in
        // shutdown() removes all of them.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EVENT_ACTIVATE_OFFER));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EVENT_CLOSE_OFFER));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EVENT_REMOVE_NODE));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EVENT_OFFER_RELEASED));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EVENT_OFFER_IMAGES_UPDATED));
    }

    /**
     * Hook used to process incoming intents to a BubbleNode.
     *
     * @param context
     * The context in which the receiver is running.
     *
     * @param intent
     * The intent being received.
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the owner and escape if it has died
        BubbleNode ref = owner.get();
        if (ref == null) return;

        // Figure out the intent action and dispatch it
        String action = intent.getAction();
        // Only these five actions pass the filters, so exactly one branch runs per broadcast.
        if (action.equals(EVENT_ACTIVATE_OFFER)) {
            ref.activateOffer(intent);
        } else if (action.equals(EVENT_CLOSE_OFFER)) {
            ref.closeOffer(intent);
        } else if (action.equals(EVENT_REMOVE_NODE)) {
            ref.removeNode(intent);
        } else if (action.equals(EVENT_OFFER_RELEASED)) {
            ref.offerReleased(intent);
        } else if (action.equals(EVENT_OFFER_IMAGES_UPDATED)) {
            ref.offerImagesUpdated(intent);
        }
    }
    /**
     * Method to shutdown an instance of this class
     */
    public void shutdown(){
        // After this, the owner gets no further handler calls, even if it is still alive.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
    }
}
