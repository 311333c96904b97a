package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.Behaviour;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.util.HashMap;

/**
 * Swaps the icon outright, with no fade, every transitionTime, cycling through the array sprite's
 * images. transitionTime is compared against summed updateTimeMs, so it is in the same unit.
 */
public class BubbleNodeBehaviourIconTransitionSwitch implements Behaviour {

	private final double transitionTime;
	
	private double timer;
	private Integer iconIndex;

	public BubbleNodeBehaviourIconTransitionSwitch(double transitionTime) {
		this.transitionTime = transitionTime;
		timer = 0.0;
		// Starts at 0, so the first swap shows image 1. With a single image it wraps and shows
		// image 0 again.
		iconIndex = 0;
	}

	public void parseProperties(HashMap<String, Object> properties) {
	}

	public void update(double updateTimeMs, double nominalTimestepFactor, Object object) {
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;

			// Only perform behaviour if the object's icon is an array sprite
			if(bubbleNode.getIconSprite() instanceof SpriteArrayOpenGLImpl) {
				// Increment the timer
				timer += updateTimeMs;

				// Has the transition time gone above the threshold?
				if(timer > transitionTime) {
					SpriteArrayOpenGLImpl icon = (SpriteArrayOpenGLImpl)bubbleNode.getIconSprite();

					// Dettach the first sprite
					icon.dettachSpriteAtIndex(0);

					// Move onto the next icon index
					iconIndex++;

					// If the index is bigger than the total icon count, it needs to be reset to 0 so that it loops
					if(iconIndex >= icon.imageCount()) {
						iconIndex = 0;
					}

					// Attach the next sprite
					icon.attachSpriteFromImagesWithIndex(iconIndex, 1.0f);
					bubbleNode.setIconIndex(iconIndex);

					// Reset timer
					timer = 0.0;
				}
			}
		}
	}

}
