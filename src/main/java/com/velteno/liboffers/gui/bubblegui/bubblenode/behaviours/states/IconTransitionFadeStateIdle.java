package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Idle half of the fade transition. After transitionTime it attaches the next image and returns
 * "fade".
 */
public class IconTransitionFadeStateIdle implements State {

	private final WeakReference<Object> object;
	
	private final double transitionTime;
	private double timer;
	private Integer iconIndex;

	public IconTransitionFadeStateIdle(double transitionTime, Object object) {
		this.transitionTime = transitionTime;
		this.object = new WeakReference<Object>(object);
		timer = 0.0;
		// Not reset by enter(), so the cycle resumes where it left off. The first transition shows
		// image 1.
		iconIndex = 0;
	}
	
	public void parseProperties(HashMap<String, Object> properties) {
	}

	public void enter() {
		// Reset timer
		timer = 0.0;
	}

	public void exit() {
	}

	public String update(double updateTimeMs, double nominalTimestepFactor) {
		// Get a copy of the object
		Object object = this.object.get();
		
		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;
			
			// Only perform behaviour if the object's icon is an array sprite
			if(bubbleNode.getIconSprite() instanceof SpriteArrayOpenGLImpl) {
				// Increment the timer
				timer += updateTimeMs;

				// Has the transition time gone above the threshold?
				if(timer > transitionTime) {
					// The incoming sprite is attached at alpha 0. The fade state reads it as
					// sprite 1 and raises it.
					SpriteArrayOpenGLImpl icon = (SpriteArrayOpenGLImpl)bubbleNode.getIconSprite();

					// Move onto the next icon index
					iconIndex++;

					// If the index is bigger than the total icon count, it needs to be reset to 0 so that it loops
					if(iconIndex >= icon.imageCount()) {
						// Wraps after the last image. With a single image, the same image is
						// attached again.
						iconIndex = 0;
					}

					// Attach the next sprite
					icon.attachSpriteFromImagesWithIndex(iconIndex, 0.0f);
					
					// Update the bubble node transition state and make sure the soon to be active icon is known about
					bubbleNode.setInTransition(true);
					// The fade state copies this into iconIndex once the new icon passes 50%
					// alpha.
					bubbleNode.setNextIconIndex(iconIndex);
					
					// Next animation state is the fade
					return "fade";
				}
			}
		}
		
		// No new state
		return null;
	}

}
