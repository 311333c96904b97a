/*
 * Callbacks the view receives for drawing into a rectangle, for per-frame UI update and draw, and
 * for surface creation and resizing.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

interface OpenGLRendererDelegate {
    void openGLViewDrawInRect(OpenGLView view, Rect rect);
    void doUIUpdate();
    void doUIDraw();
    void onSurfaceChanged(GL10 glUnused, int width, int height);
    void onSurfaceCreated(GL10 glUnused, EGLConfig config);
}
