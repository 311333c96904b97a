/*
 * Relays GLSurfaceView's renderer callbacks, which arrive on the GL thread, to a delegate held
 * weakly. Once that delegate has been collected, every callback does nothing. Each frame runs the
 * delegate's update and then its draw.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards the GL thread's surface and frame callbacks to the view: each frame is an update then
 * a draw.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Weak, so this renderer does not keep the delegate alive on its own.
     */
    private WeakReference<OpenGLRendererDelegate> delegate;

    public OpenGLRenderer(OpenGLRendererDelegate delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(OpenGLRendererDelegate delegate) {
        this.delegate = new WeakReference<OpenGLRendererDelegate>(delegate);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceCreated(glUnused, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceChanged(glUnused, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            // Update comes first, so the frame that is drawn shows the state after this step.
            delegate.doUIUpdate();
            delegate.doUIDraw();
        }
    }
}
