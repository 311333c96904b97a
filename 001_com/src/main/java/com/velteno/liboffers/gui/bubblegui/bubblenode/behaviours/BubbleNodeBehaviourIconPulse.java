package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours;

import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconPulseStateIdle;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconPulseStateScale;
import com.velteno.liboffers.gui.misc.Behaviour;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

/**
 * Pulses the node's icon every pulse timer seconds: "idle" waits, "pulse" scales the icon.
 */
public class BubbleNodeBehaviourIconPulse implements Behaviour {
	private final StateMachine states = new StateMachine();

	public BubbleNodeBehaviourIconPulse(double pulseTimer, SceneNode owner) {
		states.add("idle", new IconPulseStateIdle(pulseTimer, owner));
		states.add("pulse", new IconPulseStateScale(owner));
		states.enter("idle");
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties) {
		states.parseProperties(properties);
	}

	/**
	 * The states work on the node given at construction; the object is not used.
	 */
	@Override
	public void update(double timestep, double nominalTimestepFactor, Object object) {
		states.update(timestep, nominalTimestepFactor);
	}
}
