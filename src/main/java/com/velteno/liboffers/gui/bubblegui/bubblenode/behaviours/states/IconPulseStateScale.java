package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Pulse half of the icon pulse. It adds a bouncing amount to the original icon scale for
 * pulseCount half-sine pulses, then returns "idle".
 */
public class IconPulseStateScale implements State {

	/**
	 * The counter is in degrees. At 16, one pulse, a sine going from 0 back to 0, takes 180 / 16 =
	 * 11.25 counter units.
	 */
	private final static float OSCILLATION_RATE = 16.0f;

	private final WeakReference<Object> object;
	
	private double counter;
	private Integer pulseCount;
	
	public IconPulseStateScale(Object object) {
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);

		// Default used when parseProperties finds no count. That value must be an Integer or the
		// cast throws.
		pulseCount = 2;
	}

	public void parseProperties(HashMap<String, Object> properties) {
		// Number of pulses
		if(properties.containsKey("cornerPulseIconCount")) {
			pulseCount = (Integer)properties.get("cornerPulseIconCount");
		} else {
			OffersLog.w("Offers", "WARNING: No pulse icon count found in initialisation data - using default value");
		}
	}

	public void enter() {
		// Reset counter
		counter = 0.0;
		
		createWobbleAudioEffect();
	}
	
	public void exit() {
		// Get a copy of the object
		Object object = this.object.get();
		
		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;
			
			// Unlock the icon scale lock so that it can be modified again - and reset it to it's original scale
			bubbleNode.setIconScaleLocked(false);
			// Runs on every exit, so the scale is restored and unlocked even if the state is left
			// before the wobble ends.
			bubbleNode.setIconScale(bubbleNode.getOriginalIconScale());
		}
	}
	
	/**
	 * The scale grows by up to +4 on each axis, added rather than multiplied. The counter advances
	 * after the scale is computed, so the first frame shows the original scale. Example:
	 * pulseCount 2 ends once counter >= 360 / 16 = 22.5, which is 23 frames at a timestep factor
	 * of 1.
	 */
	public String update(double updateTimeMs, double nominalTimestepFactor) {
		// Get a copy of the object
		Object object = this.object.get();
		
		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;

			// Get the node's original scale
			PointF originalIconScale = bubbleNode.getOriginalIconScale();

			// Get the number of radians that the counter equates to
			float counterRadians = (float)Math.toRadians(counter);

			// Create a wobble by using absolute sine on the counter
			// Amplify the scale to give a nice wobble - might need tweaking to stop icons going too big
			float residualScale = (float)Math.abs(Math.sin(OSCILLATION_RATE * counterRadians)) * 4;

			// Create new scale based on the original scale
			PointF scale = new PointF(originalIconScale.x + residualScale, originalIconScale.y + residualScale);

			// Increase counter by timestep factor to stop faster frames from working different to slower frames
			counter += nominalTimestepFactor;

			// Start by assuming not finished
			boolean finished = false;

			// Check to see if the counter has reached the end of the wobble
			if(counter >= ((180 * pulseCount) / OSCILLATION_RATE)) {
				// Reset counter
				counter = 0.0;

				// Reset the scale back to normal.
				scale = originalIconScale;

				// Finished so complete
				finished = true;
			}

			// Set the new scale on the bubble node
			bubbleNode.setIconScale(scale);

			// Check to see if the wobble sequence has finished
			if(finished) {
				// If so move onto the idle state before doing another animation sequence
				return "idle";
			}
		}
		
		// No new state
		return null;
	}

	private void createWobbleAudioEffect() {
	}

}
