package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours;

import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconPulseStateIdle;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconPulseStateScale;
import com.velteno.liboffers.gui.misc.StateMachineBehaviour;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Pulses the node's icon every pulse timer seconds: "idle" waits, "pulse" scales the icon.
 */
public class BubbleNodeBehaviourIconPulse extends StateMachineBehaviour {
	public BubbleNodeBehaviourIconPulse(double pulseTimer, SceneNode owner) {
		states.add("idle", new IconPulseStateIdle(pulseTimer, owner));
		states.add("pulse", new IconPulseStateScale(owner));
		states.enter("idle");
	}
}
