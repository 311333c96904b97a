package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Idle half of the icon pulse. It waits pulseTimer, then hands over to "pulse" once the icon scale
 * is free.
 */
public class IconPulseStateIdle implements State {
	
	private final WeakReference<Object> object;
	
	private double pulseTimer;
	private double timer;
	
	public IconPulseStateIdle(double pulseTimer, Object object) {
		this.pulseTimer = pulseTimer;
		timer = 0.0;
		
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);
	}

	public void parseProperties(HashMap<String, Object> properties) {
		// Time between pulse
		if(properties.containsKey("cornerPulseIconTimer")) {
			// The property must be stored as a Float; any other boxed type throws
			// ClassCastException here.
			pulseTimer = (Float)properties.get("cornerPulseIconTimer");
		} else {
			OffersLog.w("Offers", "WARNING: No pulse icon time found in initialisation data - using default value");
		}
	}

	/**
	 * Reset on every entry, so each wait counts from the end of the previous pulse.
	 */
	public void enter() {
		// Reset timer
		timer = 0.0;
	}
	
	public void exit() {
	}
	
	/**
	 * Returns "pulse" to change state, or null to stay. The timer is not reset while the scale is
	 * locked, so the pulse starts on the first frame the lock clears. IconPulseStateScale.exit()
	 * releases the lock taken here.
	 */
	public String update(double updateTimeMs, double nominalTimestepFactor) {
		// Get a copy of the object
		Object object = this.object.get();

		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;
			
			// Only perform behaviour if the object's icon is an OpenGL sprite
			if(bubbleNode.getIconSprite() instanceof SpriteOpenGLImpl) {
				// Increase timer by timestep
				timer += updateTimeMs;
				
				// Check to see whether the timer has gone past the pulse time
				if(timer > pulseTimer) {
					// Only run next state if the icon scale is not locked - i.e. it's not pulsing and therefore in the correct transform state
					if(!bubbleNode.isIconScaleLocked()) {
						// Lock scale so that it can't be modified (normally a locked scale would be reset to it's original value)
						bubbleNode.setIconScaleLocked(true);
						
						// Return the next state
						return "pulse";
					}
				}
			}
		}
		
		// No new state
		return null;
	}
	
}
