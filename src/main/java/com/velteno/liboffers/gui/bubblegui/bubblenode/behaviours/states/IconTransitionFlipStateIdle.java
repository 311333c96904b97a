package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Idle half of the flip transition. After transitionTime it attaches the next image at alpha 0 and
 * returns "flip". The flip state raises that alpha to 1 at its halfway point.
 */
public class IconTransitionFlipStateIdle implements State {

	private final WeakReference<Object> object;
	
	private final double transitionTime;
	private double timer;
	private Integer iconIndex;

	public IconTransitionFlipStateIdle(double transitionTime, Object object) {
		this.transitionTime = transitionTime;
		timer = 0.0;
		// Not reset by enter(), so the image cycle carries over between flips. The first flip
		// shows image 1.
		iconIndex = 0;
		
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);
	}

	public void parseProperties(HashMap<String, Object> properties) {
	}

	/**
	 * Only the wait restarts on entry; iconIndex keeps its value.
	 */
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
					// The flip state copies this into iconIndex when it switches sprites.
					bubbleNode.setNextIconIndex(iconIndex);
					
					// Next animation state is the flip
					return "flip";
				}
			}
		}
		
		// No new state
		return null;
	}

}
