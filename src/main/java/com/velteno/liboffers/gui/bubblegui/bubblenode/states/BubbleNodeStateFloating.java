/*
 * Moves a released bubble each frame by its velocity, scaled to the device screen, and bounces it
 * off the screen edges so its centre stays at least one radius inside. Gesture callbacks reach
 * update only through fields. A tap, or a fast rightward release of a drag, stores the next
 * state's name. A pan moves the node itself and sets dragging, which halts update's movement until
 * the touch ends or is cancelled.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

/**
 * The released bubble drifts on, bouncing off the screen's edges. A tap pops it, a drag moves it
 * and throws it on release; a drag released moving quickly to the right swipes it off.
 */
public class BubbleNodeStateFloating extends BubbleNodeStateImpl implements GestureEvents, TouchEvents
{
	/** Pixels a move, at the end of a drag, that make it a swipe. */
	private static final float SWIPE_SPEED = 8.0f;

	/**
	 * Name update hands back, where null keeps this state. enter clears it, so a name left from an
	 * earlier visit does not fire again.
	 */
	private String nextState;
	private boolean dragging;
	/**
	 * The last pan delta, used on release both to test for a swipe and as the throw's direction
	 * and size.
	 */
	private PointF lastTranslation = new PointF();

	public BubbleNodeStateFloating(SceneNode owner)
	{
		super(owner);
	}

	@Override
	public void enter()
	{
		nextState = null;
		dragging = false;
	}

	@Override
	public void gestureRecognized(GestureRecognizer gestureRecognizer)
	{
		SceneNode owner = owner();
		if (owner == null)
		{
			return;
		}
		if (gestureRecognizer instanceof TapGestureRecognizer)
		{
			nextState = "pop";
		}
		else if (gestureRecognizer instanceof PanGestureRecognizer)
		{
			dragging = true;
			lastTranslation = ((PanGestureRecognizer) gestureRecognizer).getDelta();
			PointF position = owner.position();
			owner.setPosition(new PointF(position.x + lastTranslation.x, position.y + lastTranslation.y));
		}
	}

	@Override
	public void touchesBegan(MotionEvent event, View view)
	{
	}

	@Override
	public void touchesMoved(MotionEvent event, View view)
	{
	}

	@Override
	public void touchesCancelled(MotionEvent event, View view)
	{
		dragging = false;
	}

	/**
	 * The end of a drag throws the bubble the way it was last moving, as the corner does.
	 */
	@Override
	public void touchesEnded(MotionEvent event, View view)
	{
		SceneNode owner = owner();
		if (!dragging || owner == null)
		{
			return;
		}
		dragging = false;
		// A swipe needs more than SWIPE_SPEED pixels rightward in the last move, and more
		// rightward than vertical movement: a delta of (10, 3) swipes, while (10, 12) or (-10, 0)
		// is thrown.
		if (lastTranslation.x > SWIPE_SPEED && lastTranslation.x > Math.abs(lastTranslation.y))
		{
			nextState = "swipeoffright";
		}
		else
		{
			owner.setDirection(lastTranslation);
			// Speed grows with the last move's length: a delta of (3, 4) has length 5 and gives
			// 150, capped at the bubble's speed limit.
			owner.setSpeed(Math.min(lastTranslation.length() * 30.0f, BubbleNode.BUBBLE_SPEED_LIMIT_MAX));
		}
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		SceneNode owner = owner();
		if (owner == null || dragging)
		{
			return nextState;
		}
		PointF position = owner.position();
		PointF velocity = owner.velocity();
		PointF deviceScreenScaleFactor = DeviceUtils.nominalScreenSizeScaleFactorsComparedToiOS(owner.getContext());
		float xpos = position.x + velocity.x * (float) timestep * deviceScreenScaleFactor.x;
		float ypos = position.y + velocity.y * (float) timestep * deviceScreenScaleFactor.y;
		RectF screen = DeviceUtils.screenbounds(owner.getContext());
		float radius = owner.radius();
		// Past an edge, that axis' velocity flips and the position is clamped back, so the bubble
		// does not stay outside and flip again next frame; with width 1000 and radius 50, xpos
		// 1010 becomes 950.
		if (xpos < radius || xpos > screen.width() - radius)
		{
			velocity.x = -velocity.x;
			xpos = Math.max(radius, Math.min(xpos, screen.width() - radius));
		}
		if (ypos < radius || ypos > screen.height() - radius)
		{
			velocity.y = -velocity.y;
			ypos = Math.max(radius, Math.min(ypos, screen.height() - radius));
		}
		owner.setDirection(velocity);
		owner.setPosition(new PointF(xpos, ypos));
		return nextState;
	}
}
