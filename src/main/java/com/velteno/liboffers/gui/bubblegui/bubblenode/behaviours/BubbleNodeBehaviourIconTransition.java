package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours;

import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionFadeStateFade;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionFadeStateIdle;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionFlipStateFlip;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionFlipStateIdle;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionScaleStateIdle;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states.IconTransitionScaleStateScale;
import com.velteno.liboffers.gui.misc.StateMachineBehaviour;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Moves the node's icon to its next image every transition time seconds by a cross-fade ("fade"),
 * a turn about the y axis ("flip") or a shrink and grow ("scale"): "idle" waits, then the
 * transition state runs.
 */
public class BubbleNodeBehaviourIconTransition extends StateMachineBehaviour {
	public BubbleNodeBehaviourIconTransition(String transitionType, double transitionTime, SceneNode owner) {
		if (transitionType.equals("fade")) {
			states.add("idle", new IconTransitionFadeStateIdle(transitionTime, owner));
			states.add("fade", new IconTransitionFadeStateFade(owner, IconTransitionFadeStateFade.FadeType.LINEAR));
		} else if (transitionType.equals("flip")) {
			states.add("idle", new IconTransitionFlipStateIdle(transitionTime, owner));
			states.add("flip", new IconTransitionFlipStateFlip(owner));
		} else if (transitionType.equals("scale")) {
			states.add("idle", new IconTransitionScaleStateIdle(transitionTime, owner));
			states.add("transition", new IconTransitionScaleStateScale(owner));
		} else {
			throw new IllegalArgumentException("Unknown icon transition " + transitionType);
		}
		states.enter("idle");
	}
}
