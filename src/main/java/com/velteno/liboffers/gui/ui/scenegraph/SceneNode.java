package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * A thing in the scene: where it is, how it is turned and scaled, where it moves and how opaque it
 * is. Getters hand out copies and setters copy in, so callers may keep and change what they get.
 * The scene graph updates and draws it each frame until it asks to be removed.
 */
public abstract class SceneNode {
    private final Context context;
    private final PointF position = new PointF();
    private final PointF rotation = new PointF();
    private final PointF scale = new PointF(1.0f, 1.0f);
    private final PointF direction = new PointF();
    private float speed;
    private float radius;
    private float alphaMultiplier = 1.0f;
    private boolean removed;

    protected SceneNode(Context context) {
        this.context = context;
    }

    /**
     * Called once after construction with the data the node was created with.
     */
    public abstract void initWithData(HashMap<String, Object> data);

    public abstract void update(double timestep, double nominalTimestepFactor);

    public abstract void draw(float[] projectionMatrix, boolean projectionMatrixChanged);

    /**
     * The GL context was lost; textures and buffers have to be made again.
     */
    public void recreateAssets() {
    }

    /**
     * Returns true when the node takes the touch.
     */
    public boolean touchEvent(MotionEvent event, View view) {
        return false;
    }

    public void processMessage(HashMap<String, Object> message) {
    }

    /**
     * Called by the scene graph when the node has left it.
     */
    public void shutdown() {
    }

    public Context getContext() {
        return context;
    }

    public float radius() {
        return radius;
    }

    protected void setRadius(float radius) {
        this.radius = radius;
    }

    public PointF position() {
        return new PointF(position.x, position.y);
    }

    public void setPosition(PointF newPosition) {
        position.set(newPosition.x, newPosition.y);
    }

    /**
     * Rotation about the x and y axes, in radians.
     */
    public PointF rotation() {
        return new PointF(rotation.x, rotation.y);
    }

    public void setRotation(PointF newRotation) {
        rotation.set(newRotation.x, newRotation.y);
    }

    public PointF scale() {
        return new PointF(scale.x, scale.y);
    }

    public void setScale(PointF newScale) {
        scale.set(newScale.x, newScale.y);
    }

    public void setDirection(PointF newDirection) {
        direction.set(newDirection.x, newDirection.y);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * The unit direction times the speed; nothing when there is no direction.
     */
    public PointF velocity() {
        float length = direction.length();
        if (length == 0.0f) {
            return new PointF(0.0f, 0.0f);
        }
        return new PointF(direction.x / length * speed, direction.y / length * speed);
    }

    public float alphaMultiplier() {
        return alphaMultiplier;
    }

    public void setAlphaMultiplier(float alphaMultiplier) {
        this.alphaMultiplier = alphaMultiplier;
    }

    public void removeFromScenegraph() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Translation, then rotation, then scale.
     */
    protected float[] modelMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, position.x, position.y, 0.0f);
        Matrix.rotateM(matrix, 0, (float) Math.toDegrees(rotation.x), 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(matrix, 0, (float) Math.toDegrees(rotation.y), 0.0f, 1.0f, 0.0f);
        Matrix.scaleM(matrix, 0, scale.x, scale.y, 1.0f);
        return matrix;
    }
}
