package com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.states;

import android.opengl.GLES20;

import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.maths.Interpolation;
import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Cross-fades sprite 0 (outgoing) into sprite 1 (incoming) of the node's array sprite over
 * ICON_FADE_TIME. It then detaches the outgoing sprite and returns "idle".
 */
public class IconTransitionFadeStateFade implements State {
	/**
	 * Compared against summed updateTimeMs, so it is in the same unit.
	 */
	private static final float ICON_FADE_TIME = 0.75f;
	
	public enum FadeType {
		LINEAR,
		LINEAR_OVERLAY
	}

	private final WeakReference<Object> object;
	private final FadeType fadeType;
	
	private float fadeTime;
	
	public IconTransitionFadeStateFade(Object object, FadeType fadeType) {
		// Create weak reference to the object
		this.object = new WeakReference<Object>(object);
		
		this.fadeType = fadeType;
		this.fadeTime = 0.0f;
	}

	public void parseProperties(HashMap<String, Object> properties) {
	}
	
	public void enter() {
	}
	
	public void exit() {
	}
	
	public String update(double updateTimeMs, double nominalTimestepFactor) {
		// Get a copy of the object
		Object object = this.object.get();
		
		// If the object is dead, can't do anything
		if(object instanceof BubbleNodeOpenGLImpl) {
			BubbleNodeOpenGLImpl bubbleNode = (BubbleNodeOpenGLImpl)object;
			// Unchecked cast. The icon must be a SpriteArrayOpenGLImpl with two sprites attached,
			// which IconTransitionFadeStateIdle sets up before returning "fade".
			SpriteArrayOpenGLImpl iconSequence = (SpriteArrayOpenGLImpl)bubbleNode.getIconSprite();

			// Retrieve each of the sprites in the icon sequence
			Sprite originalIcon = iconSequence.spriteObjectAtIndex(0);
			Sprite newIcon = iconSequence.spriteObjectAtIndex(1);
			
			// These current values are kept when fadeType matches neither branch.
			float originalIconAlpha = originalIcon.getAlphaMultiplier();
			float newIconAlpha = newIcon.getAlphaMultiplier();

			// Work out the alpha values of each sprite based on the selected algorithm
			if(fadeType == FadeType.LINEAR) {
				// Get normalised time by clamping to between 0 and 1
				float normalisedTime = Math.max(Math.min(fadeTime / ICON_FADE_TIME, 1.0f), 0.0f);
				
				// Interpolate between alpha values
				originalIconAlpha = Interpolation.lerp(1.0f, 0.0f, normalisedTime);
				newIconAlpha = Interpolation.lerp(0.0f, 1.0f, normalisedTime);
			} else if(fadeType == FadeType.LINEAR_OVERLAY) {
				// Set custom blending on each of the sprites
				originalIcon.setEnableCustomBlending(true);
				// In overlay mode the outgoing alpha is never lerped. It stays as it is, and the
				// incoming icon is drawn over it with premultiplied-style blending (GL_ONE,
				// GL_ONE_MINUS_SRC_ALPHA).
				originalIcon.setBlendFactorSource(GLES20.GL_SRC_ALPHA);
				originalIcon.setBlendFactorDestination(GLES20.GL_ONE_MINUS_SRC_ALPHA);
				
				newIcon.setEnableCustomBlending(true);
				newIcon.setBlendFactorSource(GLES20.GL_ONE);
				newIcon.setBlendFactorDestination(GLES20.GL_ONE_MINUS_SRC_ALPHA);
				
				// Get normalised time by clamping to between 0 and 1
				float normalisedTime = Math.max(Math.min(fadeTime / ICON_FADE_TIME, 1.0f), 0.0f);

				// Set alpha value based on the fading time
				newIconAlpha = Interpolation.lerp(0.0f, 1.0f, normalisedTime);

				// Set original icon transparency to 0 once the new icon is almost fully visible for cleanup reasons
				if(newIconAlpha > 0.999f) {
					originalIconAlpha = 0.0f;
					
					// Blending is set again on every frame above, so it is only switched off here,
					// on the final frame.
					originalIcon.setEnableCustomBlending(false);
					newIcon.setEnableCustomBlending(false);
				}
			}
			
			// Advance the fade timer
			fadeTime += updateTimeMs;
			
			// Track whether each icon has finished fading
			boolean originalIconFaded = false;
			boolean newIconFaded = false;
			
			// Clamp icons to 0 or 1 to avoid problems with incrementing transparency
			if(originalIconAlpha < 0.001f) {
				originalIconAlpha = 0.0f;
				originalIconFaded = true;
			}
			if(newIconAlpha > 0.999f) {
				newIconAlpha = 1.0f;
				newIconFaded = true;
			}

			// Once a node has past over 50% in the overall transition, switch the node currentIcon index to the current icon index
			if(newIconAlpha > 0.5f && bubbleNode.getIconIndex() != bubbleNode.getNextIconIndex()) {
				bubbleNode.setIconIndex(bubbleNode.getNextIconIndex());
			}
			
			// Apply alpha change to sprite
			originalIcon.setAlphaMultiplier(originalIconAlpha);
			newIcon.setAlphaMultiplier(newIconAlpha);
			
			// Transition finished once both icons have faded in / out
			if(originalIconFaded && newIconFaded) {
				// Dettach the original sprite as it is not needed atm
				iconSequence.dettachSpriteAtIndex(0);
				
				// Set in transition to false and reset the transition timer
				bubbleNode.setInTransition(false);
				// enter() does not reset fadeTime and this instance is reused, so it must be
				// cleared here before the next fade.
				fadeTime = 0.0f;
				
				// Next state is back to idle once the fade sequence has finished
				return "idle";
			}
		}
		
		// No new state
		return null;
	}

}
