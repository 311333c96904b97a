/*
 * A base for bubble states that holds its node weakly, so a state does not keep a removed node
 * alive; owner() then returns null and subclasses must check for it. exit and parseProperties do
 * nothing unless overridden.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A state of a bubble node. It holds its node weakly.
 */
public abstract class BubbleNodeStateImpl implements State
{
	private final WeakReference<SceneNode> owner;

	public BubbleNodeStateImpl(SceneNode owner)
	{
		this.owner = new WeakReference<SceneNode>(owner);
	}

	protected SceneNode owner()
	{
		return owner.get();
	}

	@Override
	public void exit()
	{
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
	}
}
