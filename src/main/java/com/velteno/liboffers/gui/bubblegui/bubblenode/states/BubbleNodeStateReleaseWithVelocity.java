/*
 * Releases a bubble at a configured speed. enter sets the node's speed to releaseSpeed, which is 0
 * if never configured, and broadcasts "offerreleased" with the node's hash code and the release
 * type given to the constructor. Each update moves the node by velocity × timestep × the device's
 * screen scale factor. It returns "floating" once the new position lies strictly inside the screen
 * bounds, and null while the node is on or past an edge.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

public class BubbleNodeStateReleaseWithVelocity extends BubbleNodeStateImpl
{
	/**
	 * Sent as the "releaseType" extra, so listeners can tell the release paths apart.
	 */
	private final String releaseType;
	private float releaseSpeed;

	public BubbleNodeStateReleaseWithVelocity(SceneNode owner, String releaseType)
	{
		super(owner);

		this.releaseType = releaseType;
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
		if (properties.containsKey("releaseSpeed"))
		{
			// The value must be a Float; this cast unboxes it and throws ClassCastException for
			// any other type.
			releaseSpeed = (float) properties.get("releaseSpeed");
		}
	}

	@Override
	public void enter()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			// Speed is set before the broadcast, so the first update already moves at the release
			// speed.
			owner.setSpeed(releaseSpeed);
			Intent intent = new Intent("offerreleased");
			intent.putExtra("ownerhashcode", owner.hashCode());
			intent.putExtra("releaseType", releaseType);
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
		float xpos = position.x + velocity.x * (float)timestep * deviceScreenScaleFactor.x;
		float ypos = position.y + velocity.y * (float)timestep * deviceScreenScaleFactor.y;
		owner.setPosition(new PointF(xpos, ypos));
		Context context = owner.getContext();
		RectF screenBounds = DeviceUtils.screenbounds(context);

		// On or past any edge, e.g. xpos -3, null keeps this state, so the node goes on moving
		// each update until it is back inside.
		if ((xpos <= 0) || (xpos >= screenBounds.width()) || (ypos <= 0) || (ypos >= screenBounds.height()))
		{
			return null;
		}

		return "floating";
	}
}
