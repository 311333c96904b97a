/*
 * Declares a drawable sprite with an identifier, a frame and size, and a transform set from scale,
 * position and rotation or from a raw matrix. It also has an alpha multiplier and optional custom
 * source and destination blend factors. It is drawn against a supplied projection matrix, and it
 * can be recreated from a bitmap and properties or shut down.
 */
package com.velteno.liboffers.gui.renderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;

public interface Sprite {
    String getIdentifier();
    void setFrame(final RectF frame);
    void setMatrix(float[] matrix);
    void setWidth(int width);
    void setHeight(int height);
    void setScale(float x, float y);
    void setPosition(PointF position);
    void setRotation(PointF rotation);
    void setAlphaMultiplier(float alpha);
    float getAlphaMultiplier();
    void drawWithProjectionMatrix(final float[] projectionMatrix, boolean updateTransformMatrix);
    void recreate();
    void recreate(final Bitmap bitmap, HashMap<String, Object> properties, boolean recentlyPatched);
    void shutdown();

    // Custom blending support
    void setEnableCustomBlending(boolean blend);
    void setBlendFactorSource(int blendFactor);
    void setBlendFactorDestination(int blendFactor);
}
