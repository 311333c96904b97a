/*
 * Drives a bubble node while it sits in a screen corner. Entering captures the node's scale and
 * spawns an emitter node near the bubble's edge on the corner side. Each update then runs the
 * icon-pulse behaviour and eases the scale toward a wobbling target around the captured scale.
 * Touch and gesture callbacks move the bubble by pan deltas and set nextState, which update
 * returns to leave the state. A drag leads to "release"; a tap, or a touch end without a pan,
 * leads to "releasewithvelocity". parseProperties must run before enter, because createEmitter
 * uses the emitter data it builds.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.behaviours.BubbleNodeBehaviourIconPulse;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.misc.Behaviour;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenegraph.ScenegraphDelegate;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BubbleNodeStateCorner extends BubbleNodeStateImpl implements GestureEvents, TouchEvents, ScenegraphDelegate
{
	private final float scaleCompensation = 1.0f;
	/**
	 * Emitter configuration built by parseProperties; createEmitter adds position, rotation and
	 * scale to it on each enter.
	 */
	private HashMap<String, Object> emitterData;
	/**
	 * Returned from every update; null keeps the state, and the touch and gesture handlers set a
	 * state name.
	 */
	private String nextState;
	/**
	 * Last pan delta, already axis-corrected, which touchesEnded averages with the final touch
	 * movement.
	 */
	private PointF lastTranslation;
	/**
	 * Location of the last touch-move event; touchesEnded measures the final movement from it.
	 */
	private PointF lastLocation;
	private String emitterClassName;
	/**
	 * Emitter node delivered through OnNodeAdded; exit stops it and clears this reference.
	 */
	private SceneNode emitter;
	/**
	 * Node scale captured on enter; the wobble in update oscillates around it.
	 */
	private PointF originalScale;
	/**
	 * Sum of nominal timestep factors, driving the wobble's sine and cosine.
	 */
	private float counter;
	/**
	 * Easing factor toward the wobble target; reset on enter and grown each update.
	 */
	private float lerp;
	private boolean invertedYAxis = false;
	private boolean invertedXAxis;
	/**
	 * Set by a pan gesture; decides which state touchesEnded requests.
	 */
	private boolean moved = false;
	private final List<Behaviour> behaviours;
	/**
	 * Emitter position relative to the bubble centre, computed from the corner in parseProperties.
	 */
	private float emitterOffsetX = 0.0f;
	private float emitterOffsetY = 0.0f;

	public BubbleNodeStateCorner(SceneNode owner)
	{
		super(owner);

		// Create AI behaviours
		behaviours = new ArrayList<>(2);
		// The pulse behaviour receives the same properties and update calls as this state.
		behaviours.add(new BubbleNodeBehaviourIconPulse(5d, owner));
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
		// A missing or empty emitter class fails with IllegalStateException before any other
		// setup.
		emitterClassName = (String) properties.get("emitterClassName");
		if (emitterClassName == null || emitterClassName.length() == 0)
		{
			throw new IllegalStateException("Unable to obtain emitter class");
		}

		emitterData = new HashMap<String, Object>(2);
		HashMap<String, Object> objectProperties = new HashMap<String, Object>(2);
		String imageName = (String) properties.get("cornerHighlightImage");
		if (imageName != null)
		{
			objectProperties.put("image", imageName);
		}
		objectProperties.put("identifier", "cornerHighlight");
		objectProperties.put("duration", 1.00f);
		float density = 1.0f;
		SceneNode owner = owner();
		if (owner != null)
		{
			density = DeviceUtils.contentScaleFactor(owner.getContext());
		}
		// Highlight size follows screen density, e.g. 20 × 2.0 = 40 at density 2.
		objectProperties.put("scaleX", 20.0f * density);
		objectProperties.put("scaleY", 20.0f * density);
		objectProperties.put("targetAlphaMult", 0.00f);
		objectProperties.put("scaleFactor", 1.01f);
		objectProperties.put("rotateZ", (float) Math.toRadians(90.0));

		HashMap<String, Object> audioProperties = new HashMap<String, Object>(2);
		audioProperties.put("name", "bubble_highlight");
		audioProperties.put("extension", "wav");
		objectProperties.put("audio", audioProperties);

		if (properties.containsKey("parentview"))
		{
			ViewGroup parentView = (ViewGroup) properties.get("parentview");
			objectProperties.put("parentview", parentView);
		}

		emitterData.put("objectProperties", objectProperties);
		// Bottom-right is used when no corner is supplied.
		OfferSession.OffersCorner corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (properties.containsKey("corner"))
		{
			corner = (OfferSession.OffersCorner) properties.get("corner");
		}

		determineEmitterOffsetFromCorner(corner);
		// An unbounded duration at 0.2 objects per second, with one active at a time, gives one
		// highlight about every five seconds until exit stops the emitter.
		emitterData.put("duration", Float.MAX_VALUE);
		emitterData.put("numberOfObjectsToEmitPerSecond", 0.2f);
		emitterData.put("maximumNumberOfObjectsActive", 1);
		emitterData.put("maximumNumberOfObjectsToEmit", 1000);
		float radius = 1.0f;
		if (owner != null)
		{
			radius = owner.radius();
		}
		emitterData.put("diameter", 2.0f * radius);
		emitterData.put("type", EmitterNode.EmitterType.ET_POINT);

		for (Behaviour behaviour : behaviours)
		{
			behaviour.parseProperties(properties);
		}
	}

	private void determineEmitterOffsetFromCorner(OfferSession.OffersCorner corner)
	{
		// Degrees per corner; bottom-right and any other value keep 335.
		float angle = 335.0f;
		switch (corner)
		{
			case OFFERS_CORNER_TOP_RIGHT:
			angle = 205.0f;
			break;
			case OFFERS_CORNER_TOP_LEFT:
			angle = 115.0f;
			break;
			case OFFERS_CORNER_BOTTOM_LEFT:
			angle = 25.0f;
			break;
			default:
			break;
		}

		// x uses sine and y uses cosine, so the angle is measured from the y axis: at 335° with
		// radius 50, x = sin(335°)·40 ≈ -16.9 and y = cos(335°)·40 ≈ 36.3. Without an owner both
		// offsets stay zero.
		angle = (float) Math.toRadians(angle);
		SceneNode owner = owner();
		if (owner != null)
		{
			// Place the emitter at 0.8 of the bubble radius in the direction of the angle
			emitterOffsetX = (float) Math.sin(angle) * owner.radius() * 0.8f;
			emitterOffsetY = (float) Math.cos(angle) * owner.radius() * 0.8f;
		}
	}

	/**
	 * Called back by the scenegraph because createEmitter passes this state as the delegate.
	 */
	@Override
	public void OnNodeAdded(SceneNode node)
	{
		this.emitter = node;
	}

	@Override
	public void touchesBegan(MotionEvent e, View forView)
	{
	}

	@Override
	public void touchesMoved(MotionEvent e, View forView)
	{
		lastLocation = new PointF(e.getX(), e.getY());
	}

	@Override
	public void touchesCancelled(MotionEvent e, View forView)
	{
	}

	@Override
	public void touchesEnded(MotionEvent event, View forView)
	{
		// After a drag, the final delta averages the last pan delta with the movement since the
		// last touch-move, both axis-corrected: pan (10, 4) and movement (6, 0) give (8, 2). That
		// delta moves the node and sets its direction and speed.
		if (moved)
		{
			PointF currentLocation = new PointF(event.getX(), event.getY());
			float deltaX = currentLocation.x - lastLocation.x;
			float deltaY = currentLocation.y - lastLocation.y;
			if (invertedYAxis)
			{
				deltaY = -deltaY;
			}

			if (invertedXAxis)
			{
				deltaX = -deltaX;
			}
			deltaX += lastTranslation.x;
			deltaY += lastTranslation.y;
			deltaX *= 0.5f;
			deltaY *= 0.5f;
			PointF delta = new PointF(deltaX, deltaY);
			updatePositionFromTouchEvent(delta);
			updateDirectionAndSpeedFromTouchEvent(delta);
			nextState = "release";
		}
		else
		{
			// No pan happened, so the touch counts as a velocity release.
			nextState = "releasewithvelocity";
		}
	}

	@Override
	public void gestureRecognized(GestureRecognizer gestureRecognizer)
	{
		// A tap requests "releasewithvelocity"; a pan moves the bubble by its delta at once and
		// marks the touch as a drag.
		if (gestureRecognizer instanceof TapGestureRecognizer)
		{
			nextState = "releasewithvelocity";
		}
		else if (gestureRecognizer instanceof PanGestureRecognizer)
		{
			moved = true;
			PointF translation = ((PanGestureRecognizer) gestureRecognizer).getDelta();
			if (invertedYAxis)
			{
				translation.y = -translation.y;
			}

			if (invertedXAxis)
			{
				translation.x = -translation.x;
			}

			lastTranslation = translation;
			updatePositionFromTouchEvent(translation);
		}
	}

	@Override
	public void enter()
	{
		// Clears the previous visit's outcome, so update returns null until new input arrives.
		nextState = null;
		moved = false;
		SceneNode owner = owner();
		if (owner != null)
		{
			originalScale = owner.scale();
		}
		counter = 0.0f;
		// Grows each update as 0.1, 0.15, 0.225, 0.34, 0.51, 0.76, 1.14, then stays at 1.14
		// because growth stops once it reaches 0.9.
		lerp = 0.1f;

		createEmitter();
	}

	private void createEmitter()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			PointF emitterPos = new PointF(0.0f, 0.0f);
			emitterPos.x = owner.position().x + emitterOffsetX;
			// With an inverted y axis, the vertical offset is subtracted, mirroring the placement.
			if (invertedYAxis)
			{
				emitterPos.y = owner.position().y - emitterOffsetY;
			}
			else
			{
				emitterPos.y = owner.position().y + emitterOffsetY;
			}
			emitterData.put("position", emitterPos);
			emitterData.put("rotation", owner.rotation());
			emitterData.put("scale", owner.scale());
			// Passing this as the delegate is how OnNodeAdded receives the new emitter.
			Scenegraph.getInstance().createNode(emitterClassName, true, emitterData, owner.getContext(), this);
		}
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		SceneNode owner = owner();
		// Without an owner, only the pending transition is reported and no animation runs.
		if (owner == null)
		{
			return nextState;
		}

		// Update AI behaviours
		for (Behaviour behaviour : behaviours)
		{
			behaviour.update(timestep, nominalTimestepFactor, this);
		}

		// The x wobble has amplitude 5 and a slow period; the y wobble has amplitude 3 and runs
		// four times faster.
		float scalex = (float) Math.sin(counter * 0.025f) * 5.0f;
		float scaley = (float) Math.cos(counter * 0.1f) * 3.0f;
		counter += nominalTimestepFactor;
		PointF desiredScale = new PointF(originalScale.x + scalex / scaleCompensation, originalScale.y + scaley / scaleCompensation);
		PointF currentScale = owner.scale();
		// Eases toward the target: current 100, desired 105 and lerp 0.1 give 100.5.
		float finalScaleX = currentScale.x + (desiredScale.x - currentScale.x) * lerp;
		float finalScaleY = currentScale.y + (desiredScale.y - currentScale.y) * lerp;
		if (lerp < 0.9f)
		{
			lerp *= 1.5f;
		}
		owner.setScale(new PointF(finalScaleX, finalScaleY));

		return nextState;
	}

	private void updatePositionFromTouchEvent(PointF delta)
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			float xpos = owner.position().x + delta.x;
			float ypos = owner.position().y + delta.y;
			owner.setPosition(new PointF(xpos, ypos));
		}
	}

	private void updateDirectionAndSpeedFromTouchEvent(PointF delta)
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			owner.setDirection(delta);
			// Speed is the delta length × 30, capped at BUBBLE_SPEED_LIMIT_MAX: delta (8, 2) has
			// length ≈ 8.25, giving about 247 before the cap.
			float sqLength = (delta.x * delta.x) + (delta.y * delta.y);
			float speed = (float) Math.sqrt(sqLength);
			owner.setSpeed(Math.min(speed * 30.0f, BubbleNode.BUBBLE_SPEED_LIMIT_MAX));
		}
	}

	@Override
	public void exit()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			// Every exit with a live owner announces "shownextoffer", whichever state follows.
			Intent intent = new Intent("shownextoffer");
			LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
		}

		if (emitter != null)
		{
			HashMap<String, Object> message = new HashMap<String, Object>(1);
			// A zero duration sent to the emitter stops it.
			message.put("duration", 0.0f); // instruct emitter to quit
			emitter.processMessage(message);
			emitter = null;
		}
	}

	/**
	 * Inversion flips pan and touch deltas and the emitter's y offset; set it before enter so the
	 * emitter is placed accordingly.
	 */
	public void setInvertedYAxis(boolean invertedYAxis)
	{
		this.invertedYAxis = invertedYAxis;
	}

	public void setInvertedXAxis(boolean invertedXAxis)
	{
		this.invertedXAxis = invertedXAxis;
	}
}
