/*
 * Fades the bubble out: each update lowers the alpha multiplier by timestep / 0.25, so full alpha
 * takes a quarter second, then clamps to 0 and returns "close".
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

public class BubbleNodeStateFadeOff extends BubbleNodeStateImpl
{
	private float timeToFade;

	public BubbleNodeStateFadeOff(SceneNode owner)
	{
		super(owner);
	}

	@Override
	public void enter()
	{
		timeToFade = 0.25f;
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		SceneNode owner = owner();
		if (owner == null)
		{
			return null;
		}

		// E.g. alpha 1.0 and timestep 0.016 give 0.936.
		float newAlpha = (float) (owner.alphaMultiplier() - (timestep / timeToFade));
		if (newAlpha <= 0.0f)
		{
			owner.setAlphaMultiplier(0.0f);
			return "close";
		}
		else
		{
			owner.setAlphaMultiplier(newAlpha);
		}
		return null;
	}
}
