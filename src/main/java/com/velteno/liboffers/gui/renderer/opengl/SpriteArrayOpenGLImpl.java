/*
 * Groups several bitmaps under one sprite. The constructor checks its inputs, copies the bitmap
 * list and attaches a child sprite for image 0 at full alpha, so a new array draws one child.
 * Matrix, alpha, blending, draw and recreate calls are passed on to every attached child in attach
 * order. Children are attached by image index but detached by list position. Position, frame,
 * scale, size, rotation and the bitmap recreate overload do nothing.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpriteArrayOpenGLImpl implements Sprite {
	private final Context context;
	private final String identifier;
	private final List<Sprite> sprites;
	private List<Bitmap> sourceImages;
	private HashMap<String, Object> shaderData;
	
	public SpriteArrayOpenGLImpl(Context context, String identifier, List<Bitmap> imageContents, final HashMap<String, Object> shaderServerImpl) {
		if (context == null) {
			throw new IllegalArgumentException("Invalid context specified for SpriteArray");
		}
		if (identifier == null || identifier.length() == 0) {
			throw new IllegalArgumentException("Invalid identifier specified for SpriteArray");
		}
		if (imageContents == null || imageContents.size() == 0) {
			throw new IllegalArgumentException("Invalid list of images specified for SpriteArray");
		}
		
		this.context = context;
		this.identifier = identifier;
		sprites = new ArrayList<Sprite>(2);
		
		shaderData = shaderServerImpl;
		
		// Must run before the attach below, because attaching reads the source image list.
		updateWithBitmapImages(imageContents);
		attachSpriteFromImagesWithIndex(0, 1.0f);
	}
	
	/**
	 * Indexes at or above the image count are ignored, while a negative index throws from get. The
	 * child id joins identifier and index, so "bg" and 1 give "bg1". Each call adds a new child
	 * even if that image is already attached.
	 */
	public void attachSpriteFromImagesWithIndex(Integer index, float alphaValue) {
		if (index < sourceImages.size()) {
			Sprite sprite;
			String spriteId = identifier + index.toString();
			
			Bitmap imageData = sourceImages.get(index);
			sprite = new SpriteOpenGLImpl(context, spriteId, imageData, shaderData, false);
			sprite.setAlphaMultiplier(alphaValue);
			sprites.add(sprite);
		}
	}
	
	public void dettachSpriteAtIndex(Integer index) {
		// The index is a position in the children list, not an image index. After detaching
		// position 0, the child that was at position 1 moves to 0.
		if (index < sprites.size()) {
			Sprite sprite = sprites.get(index);
			sprite.shutdown();
			sprites.remove(sprite);
		}
	}
	
	public Sprite spriteObjectAtIndex(Integer index) {
		// Only logs a warning; the get below still throws for an index out of range.
		if (index >= sprites.size()) {
			OffersLog.w("Offers", "Index " + index + " out of bounds when accessing sprites array (size " + sprites.size() + ")");
		}
		
		return sprites.get(index);
	}
	
	public Integer spriteCount() {
		return sprites.size();
	}
	
	public Integer imageCount() {
		return sourceImages.size();
	}
	
	public void updateWithBitmapImages(List<Bitmap> imageContents) {
		// Replaces the list, so children already attached keep their old bitmaps. Only later
		// attach calls see the new images.
		sourceImages = new ArrayList<Bitmap>();
		sourceImages.addAll(imageContents);
	}
	
	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	@Override
	public void shutdown() {
		for (Sprite sprite : sprites) {
			sprite.shutdown();
		}
		// Clearing after shutdown means later draw or forward calls reach no children.
		sprites.clear();
	}
	
	@Override
	public void setPosition(PointF position) {
		// Not implemented
	}
	
	@Override
	public void setFrame(RectF frame) {
		// Not implemented
	}
	
	@Override
	public void setMatrix(float[] matrix) {
		for (Sprite sprite : sprites) {
			sprite.setMatrix(matrix);
		}
	}
	
	@Override
	public void setAlphaMultiplier(float alpha) {
		for (Sprite sprite : sprites) {
			sprite.setAlphaMultiplier(alpha);
		}
	}
	
	@Override
	public float getAlphaMultiplier() {
		// Returns a fixed 1.0 whatever alpha was last forwarded to the children.
		return 1.0f;
	}
	
	@Override
	public void setScale(float width, float height) {
		// Not implemented
	}
	
	@Override
	public void setWidth(int width) {
		// Not implemented
	}
	
	@Override
	public void setHeight(int height) {
		// Not implemented
	}
	
	@Override
	public void setRotation(PointF angleXYZ) {
		// Not implemented
	}
	
	@Override
	public void drawWithProjectionMatrix(float[] projectionMatrix, boolean matrixOrder) {
		for (Sprite sprite : sprites) {
			sprite.drawWithProjectionMatrix(projectionMatrix, matrixOrder);
		}
	}
	
	@Override
	public void recreate() {
		for (Sprite sprite : sprites) {
			sprite.recreate();
		}
	}
	
	@Override
	public void recreate(Bitmap imageData, HashMap<String, Object> shaderServer, boolean matrixOrder) {
		// Not implemented
	}
	
	@Override
	public void setEnableCustomBlending(boolean enabled) {
		for (Sprite sprite : sprites) {
			sprite.setEnableCustomBlending(enabled);
		}
	}
	
	@Override
	public void setBlendFactorSource(int sFactor) {
		for (Sprite sprite : sprites) {
			sprite.setBlendFactorSource(sFactor);
		}
	}
	
	@Override
	public void setBlendFactorDestination(int dFactor) {
		for (Sprite sprite : sprites) {
			sprite.setBlendFactorDestination(dFactor);
		}		
	}
}
