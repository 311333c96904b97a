/*
 * Plays a bubble's pop. On enter it spawns a one-shot emitter node at the bubble's position and
 * broadcasts "activateoffer" with the node's hash code. exit broadcasts
 * "offerActivationTransactionEnd" with the same hash code. update never requests a transition, so
 * it never ends this state. parseProperties must run before enter, because createEmitterNode uses
 * the emitter data it builds.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

public class BubbleNodeStatePop extends BubbleNodeStateImpl
{
	private HashMap<String, Object> emitterData;
	private String emitterClassName;
	private Offer offer;

	public BubbleNodeStatePop(SceneNode owner)
	{
		super(owner);
	}

	@Override
	public void parseProperties(HashMap<String, Object> properties)
	{
		emitterData = new HashMap<String, Object>(2);
		HashMap<String, Object> objectProperties = new HashMap<String, Object>(2);

		// A missing or empty emitter class fails with IllegalStateException.
		emitterClassName = (String) properties.get("emitterClassName");
		if (emitterClassName == null || emitterClassName.length() == 0)
		{
			throw new IllegalStateException("Unable to obtain emitter class");
		}
		// The splash image is used only when the property is a String.
		Object imageName = properties.get("popSplashImage");
		if (imageName != null && imageName instanceof String)
		{
			objectProperties.put("image", imageName);
		}
		objectProperties.put("identifier", "POP");
		objectProperties.put("duration", 0.35f);
		objectProperties.put("speed", 0.0f);
		float density = 1.0f;
		SceneNode owner = owner();
		if (owner != null)
		{
			density = DeviceUtils.contentScaleFactor(owner.getContext());
		}
		// Splash size follows screen density, e.g. 100 × 3.0 = 300 at density 3.
		objectProperties.put("scaleX", 100.0f * density);
		objectProperties.put("scaleY", 100.0f * density);
		objectProperties.put("targetAlphaMult", 0.0f);
		objectProperties.put("scaleFactor", 1.03f);

		if (properties.containsKey("parentview"))
		{
			ViewGroup parentView = (ViewGroup) properties.get("parentview");
			objectProperties.put("parentview", parentView);
		}

		emitterData.put("objectProperties", objectProperties);

		// A rate of 1000 per second, with at most one object emitted and one active, configures a
		// single splash; the emitter itself lasts 2.
		emitterData.put("duration", 2.0f);
		emitterData.put("numberOfObjectsToEmitPerSecond", 1000.0f);
		emitterData.put("maximumNumberOfObjectsActive", 1);
		emitterData.put("maximumNumberOfObjectsToEmit", 1);
		float radius = 1.0f;
		if (owner != null)
		{
			radius = owner.radius();
		}
		emitterData.put("diameter", radius * 2.0f);
		emitterData.put("type", EmitterNode.EmitterType.ET_POINT);
	}

	@Override
	public void enter()
	{
		// Order of effects on entry: audio hook, splash emitter, then the activation broadcast.
		createPopAudioEffect();
		createEmitterNode();
		postActivateOfferNotification();
	}

	private void createPopAudioEffect()
	{
	}

	private void createEmitterNode()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			emitterData.put("position", owner.position());
			emitterData.put("rotation", owner.rotation());
			emitterData.put("scale", owner.scale());
			// Called without a delegate, so this state keeps no reference to the emitter.
			Scenegraph.getInstance().createNode(emitterClassName, true, emitterData, owner.getContext());
		}
	}

	private void postActivateOfferNotification()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			Intent intent = new Intent("activateoffer");
			// The hash code identifies which bubble is being activated; the end broadcast in exit
			// carries the same value.
			intent.putExtra("ownerhashcode", owner.hashCode());
			LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
		}
	}

	private void postPopTransactionEndNotification()
	{
		SceneNode owner = owner();
		if (owner != null)
		{
			Intent intent = new Intent("offerActivationTransactionEnd");
			intent.putExtra("ownerhashcode", owner.hashCode());
			LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
		}
	}

	@Override
	public String update(double timestep, double nominalTimestepFactor)
	{
		return null;
	}

	@Override
	public void exit()
	{
		postPopTransactionEndNotification();
	}

	public void setOffer(Offer offer)
	{
		this.offer = offer;
	}
}
