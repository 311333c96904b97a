/*
 * Handles a drag release of a bubble. enter broadcasts "offerreleased" with the node's hash code
 * and release type "cornerTap". The first update moves the node one step along its velocity,
 * scaled by the device's screen size factor, and returns "floating".
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

public class BubbleNodeStateRelease extends BubbleNodeStateImpl
{
	public BubbleNodeStateRelease(SceneNode owner)
	{
		super(owner);
	}

	@Override
	public void enter()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			Intent intent = new Intent("offerreleased");
			intent.putExtra("ownerhashcode", owner.hashCode());
			intent.putExtra("releaseType", "cornerTap");
			LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
		}
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		SceneNode owner = owner();
		if (owner == null)
		{
			return null;
		}
		PointF position = owner.position();
		PointF velocity = owner.velocity();
		
		PointF deviceScreenScaleFactor = DeviceUtils.nominalScreenSizeScaleFactorsComparedToiOS(owner.getContext());
		// Step = velocity × timestep × screen factor: velocity x 100, timestep 0.016 and factor
		// 1.5 move the node 2.4.
		float xpos = position.x + velocity.x * (float)timestep * deviceScreenScaleFactor.x;
		float ypos = position.y + velocity.y * (float)timestep * deviceScreenScaleFactor.y;
		owner.setPosition(new PointF(xpos, ypos));

		return "floating";
	}
}
