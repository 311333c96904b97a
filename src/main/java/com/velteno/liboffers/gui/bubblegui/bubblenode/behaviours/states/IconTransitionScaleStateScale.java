/*
 * Animates an icon swap on a bubble node as a state. Each update shrinks the node's icon scale by
 * a fixed rate until it nears zero, then shows the sprite at index 1, detaches index 0 and
 * advances the icon index. It then grows the scale back to the node's original scale and returns
 * "idle". The node is held weakly, so every call does nothing once the node is gone or is not a
 * BubbleNodeOpenGLImpl. enter resets the phase and rate before each use, and exit unlocks and
 * restores the icon scale and clears the transition flag.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IconTransitionScaleStateScale implements State
{
	/**
	 * Weak, so this state does not keep the node alive.
	 */
	private final WeakReference<Object> object;
	/**
	 * Signed change per update: negative while shrinking, positive after the swap while growing.
	 */
	private float scaleRate;
	private static final float DEFAULT_LINEAR_SCALE_RATE = 4.0f;
	/**
	 * False during the shrink phase; true once the icon has been swapped and the scale is growing
	 * back.
	 */
	private boolean switchedIcon;

	public IconTransitionScaleStateScale(Object object)
	{
		this.object = new WeakReference<Object>(object);
		scaleRate = -DEFAULT_LINEAR_SCALE_RATE;
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
	}

	@Override
	public void enter()
	{
		switchedIcon = false;
		scaleRate = -DEFAULT_LINEAR_SCALE_RATE;
	}

	@Override
	public void exit()
	{
		// Enable pulsing of the node again
		Object obj = this.object.get();
		if (obj instanceof BubbleNodeOpenGLImpl)
		{
			BubbleNodeOpenGLImpl nodeOpenGLImpl = (BubbleNodeOpenGLImpl) obj;
			nodeOpenGLImpl.setIconScaleLocked(false);

			nodeOpenGLImpl.setIconScale(nodeOpenGLImpl.getOriginalIconScale());
			nodeOpenGLImpl.setInTransition(false);
		}

	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		Object obj = this.object.get();
		if (obj instanceof BubbleNodeOpenGLImpl)
		{
			BubbleNodeOpenGLImpl nodeOpenGLImpl = (BubbleNodeOpenGLImpl) obj;
			// Alias the icon array sprite references
			SpriteArrayOpenGLImpl array = (SpriteArrayOpenGLImpl) nodeOpenGLImpl.getIconSprite();

			PointF currentScale = nodeOpenGLImpl.getIconScale();
			PointF originalScale = nodeOpenGLImpl.getOriginalIconScale();

			currentScale.x += scaleRate;
			currentScale.y += scaleRate;

			boolean stateFinished = false;
			if (switchedIcon == false)
			{
				// Swaps when the scale falls below the step size: with rate 4, a scale of 6
				// becomes 2, and 2 < 4, so the swap happens on that update.
				if (currentScale.x < Math.abs(scaleRate))
				{
					array.spriteObjectAtIndex(1).setAlphaMultiplier(1.0f);

					array.dettachSpriteAtIndex(0);

					// After the flip the rate is +4, so the clamp below lifts the scale to at
					// least 4 and later updates grow it.
					scaleRate = -(scaleRate);
					nodeOpenGLImpl.setIconIndex(nodeOpenGLImpl.getNextIconIndex());
					switchedIcon = true;
				}
				currentScale.x = Math.max(scaleRate, currentScale.x);
				currentScale.y = Math.max(scaleRate, currentScale.y);
			}
			else
			{
				// Going past the original scale ends the growth phase; the original scale is
				// applied and "idle" is returned below.
				if (currentScale.x > originalScale.x)
				{
					currentScale = originalScale;
					stateFinished = true;
				}
				currentScale.x = Math.min(originalScale.x, currentScale.x);
				currentScale.y = Math.min(originalScale.y, currentScale.y);
			}

			nodeOpenGLImpl.setIconScale(currentScale);

			if (stateFinished)
			{
				return "idle";
			}
		}

		// Null requests no state change, including when the node is gone.
		return null;
	}
}
