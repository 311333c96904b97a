package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Idle half of the scale transition. It waits transitionTime, then takes the icon scale lock,
 * attaches the next image at alpha 0 and returns "transition".
 */
public class IconTransitionScaleStateIdle implements State {

	private final WeakReference<Object> object;
	
	private final double transitionTime;
	private double timer;
	private Integer iconIndex;

	public IconTransitionScaleStateIdle(double transitionTime, Object object) {
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);
		
		this.transitionTime = transitionTime;
		timer = 0.0;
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

	/**
	 * IconPulseStateIdle uses the same scale lock, so a pulse and a scale transition never start
	 * together. While the scale is locked the timer keeps growing, so the transition starts on the
	 * first free frame.
	 */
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

				// Has the transition time gone above the threshold and also not animating a corner pulse?
				if(timer > transitionTime) {
					// Only run next transition state if the icon scale is not locked - i.e. it's not pulsing and therefore in the correct transform state
					if(!bubbleNode.isIconScaleLocked()) {
						// Lock scale so that it can't be modified (normally a locked scale would be reset to it's original value)
						bubbleNode.setIconScaleLocked(true);
						
						// Get icon sequence and increment the icon index
						SpriteArrayOpenGLImpl icon = (SpriteArrayOpenGLImpl)bubbleNode.getIconSprite();
						// The lock is taken before the index moves, so the index only advances
						// when a transition actually starts.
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
						// The index of the image just attached, to be shown once the transition
						// completes.
						bubbleNode.setNextIconIndex(iconIndex);

						// Set return value to the transition state
						return "transition";
					}
				}
			}
		}
		
		// No new state
		return null;
	}

}
