/*
 * Holds the bubble for a configured delay, then moves it on. update adds each timestep and returns
 * nextState once the total reaches introDelayTime, which is 0 if absent. nextState is null until
 * setNextState is called.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

public class BubbleNodeStateIntroDelay extends BubbleNodeStateImpl
{
	private double currentTime;
	private double delayTime;
	private String nextState;

	public BubbleNodeStateIntroDelay(SceneNode owner)
	{
		super(owner);
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
		if (properties.containsKey("introDelayTime") == true)
		{
			// The value must be a Double; this cast unboxes it and throws ClassCastException for
			// any other type.
			delayTime = (double) properties.get("introDelayTime");
		}
		else
		{
			delayTime = 0.0;
		}
	}

	@Override
	public void enter()
	{
		currentTime = 0.0;
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		currentTime += timestep;

		if (currentTime >= delayTime)
		{
			return nextState;
		}
		else
		{
			return null;
		}
	}

	public void setNextState(String nextState)
	{
		this.nextState = nextState;
	}
}
