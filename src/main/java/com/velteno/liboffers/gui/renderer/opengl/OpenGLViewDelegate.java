/*
 * Declares the callbacks a controller implements to receive per-frame update and draw, surface
 * creation and resize, and rect drawing.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

interface OpenGLViewDelegate {
    void doUIDraw();
    void doUIUpdate();

    void onSurfaceCreated(GL10 glUnused, EGLConfig config);
    void onSurfaceChanged(GL10 glUnused, int width, int height);

    void openGLViewDrawInRect(OpenGLView view, Rect rect);

}
