package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.Intent;
import android.graphics.PointF;

/**
 * Bubble shown by the offers GUI. It exposes icon transform accessors and one handler per local
 * broadcast action that BubbleNodeBroadcastReceiver dispatches.
 */
public interface BubbleNode {
	/**
	 * Upper speed bound shared by every implementer through this interface. Nothing in the
	 * interface itself clamps against it.
	 */
	public static final float BUBBLE_SPEED_LIMIT_MAX = 1000.0f;
	
	/**
	 * Get the interpolated scale for the node's icon.
	 */
	PointF getIconScale();
	
	/**
	 * Set the 2D offset applied to the node's icon.
	 */
	void setIconOffset(PointF offset);

	/**
	 * Set the 2D scale factor applied to the node's icon.
	 */
	void setIconScale(PointF scale);

	/**
	 * Get the target speed which applies to this node.
	 */
	float targetSpeed();

	/**
	 * Get the scale factor which applies to this node's icon.
	 */
	float iconScaleFactor();

	/**
	 * Processes activation of an offer.
	 *
	 * @param intent The intent message used by the external source to let the
	 * viewer know that an offer has to be activated.
	 *
	 */
	void activateOffer(Intent intent);

	/**
	 * Processes the closure of an offer.
	 *
	 * @param intent The intent message used by the external source to let the
	 * viewer know that an offer has to be closed.
	 *
	 */
	void closeOffer(Intent intent);

	/**
	 * Processes the removal of a node.
	 *
	 * @param intent The intent message used by the external source to let the
	 * viewer know that a node should be removed.
	 *
	 */
	void removeNode(Intent intent);

	/**
	 * Processes the release of an offer.
	 *
	 * @param intent The intent message used by the external source to let the
	 * viewer know that an offer is being released by the source.
	 *
	 */
	void offerReleased(Intent intent);

	/**
	 * Processes an update to an Offer's images.
	 *
	 * @param intent The intent message used by the external source to let the
	 * viewer know that an offer's images have changed.
	 *
	 */
	void offerImagesUpdated(Intent intent);

}
