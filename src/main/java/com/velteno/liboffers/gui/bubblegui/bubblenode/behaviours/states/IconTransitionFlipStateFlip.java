package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Rotates the icon about Y. At 90 degrees it switches to the incoming sprite, and it returns
 * "idle" once the accumulated rotation passes 180 degrees.
 */
public class IconTransitionFlipStateFlip implements State {

	private final WeakReference<Object> object;
	/**
	 * The per-frame step is sin(rotationRateRadians * updateTimeMs). Example: updateTimeMs 0.1
	 * gives sin(0.314) ≈ 0.309 rad, so the flip ends after about 11 frames.
	 */
	private final float rotationRateRadians;
	
	private float accumulatedRotationDelta;
	private boolean switchedIcon;
	
	public IconTransitionFlipStateFlip(Object object) {
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);
		
		// Rotation rate of 180 degrees
		rotationRateRadians = (float)Math.toRadians(180.0f);
	}

	public void parseProperties(HashMap<String, Object> properties) {
	}

	/**
	 * Reset on entry because the same instance runs every flip.
	 */
	public void enter() {
		accumulatedRotationDelta = 0.0f;
		switchedIcon = false;
	}
	
	public void exit() {
	}
	
	public String update(double updateTimeMs, double nominalTimestepFactor) {
		// Get a copy of the object
		Object object = this.object.get();
		
		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;
			// Unchecked cast. Sprite 1 must exist at the switch point; IconTransitionFlipStateIdle
			// attaches it.
			SpriteArrayOpenGLImpl iconSequence = (SpriteArrayOpenGLImpl)bubbleNode.getIconSprite();

			// Get current icon rotation
			PointF currentRotation = bubbleNode.getIconRotation();
			
			// Calculate the change in rotation for the time passed
			float newRotation = (float)Math.sin(rotationRateRadians * ((float)updateTimeMs));

			// Update current rotation
			currentRotation.y += newRotation;
			
			// Record net rotation so far
			accumulatedRotationDelta += newRotation;

			// Check whether the switched icon point has been reached
			if(!switchedIcon){
				// Past 90 degrees the outgoing sprite would show its back. It is dropped, and
				// rotation jumps back 180 degrees so the mirrored incoming face continues from
				// about -90.
				if((Math.toRadians(90.0) - accumulatedRotationDelta) < 0.0) {
					// Switch the sprites so that they are ready to be viewed
					Sprite newIconSprite = iconSequence.spriteObjectAtIndex(1);
					// The idle state attached it at alpha 0, so it is made fully visible here.
					newIconSprite.setAlphaMultiplier(1.0f);
					iconSequence.dettachSpriteAtIndex(0);
					
					// Switch the current rotation to work with the new image because it's mirrored
					currentRotation.y -= Math.toRadians(180.0);
					
					// Once a node has reached the threshold, switch the node currentIcon index to the current icon index
					bubbleNode.setIconIndex(bubbleNode.getNextIconIndex());
					
					// Sprite has been switched
					switchedIcon = true;
				}
			}

			// Apply new rotation to the bubble node
			bubbleNode.setIconRotation(currentRotation);

			// Check to see if the flip sequence has finished
			boolean finished = false;
			if((Math.toRadians(180.0) - accumulatedRotationDelta) < 0.0){
				finished = true;
			}
			
			// Rotation is snapped to 0 to drop overshoot. After the switch, y runs from about -90
			// degrees back to about 0.
			if(finished) {
				// Reset rotation and in transition bool
				bubbleNode.setIconRotation(new PointF(0, 0));
				bubbleNode.setInTransition(false);

				// If so move onto the idle state before doing another animation sequence
				return "idle";
			}
		}
		
		// No new state
		return null;
	}

}
