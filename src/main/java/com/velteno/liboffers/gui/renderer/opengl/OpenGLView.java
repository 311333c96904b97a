/*
 * A translucent GLSurfaceView that requests an OpenGL ES 2 context, sits above the window and
 * renders only on request. It implements OpenGLRendererDelegate and hands itself to an
 * OpenGLRenderer. onSurfaceChanged first runs setupView, which sets the bounds, viewport,
 * blending, clear colour and capability cache, and every callback is then forwarded to a weakly
 * held OpenGLViewDelegate. Between frames, updateWithTimestep eases the current background colour
 * toward a target and flags the change. display turns that flag into a new glClearColor before
 * asking the delegate to draw into the view's bounds.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLView extends GLSurfaceView implements OpenGLRendererDelegate {

    private static final String LOG_TAG = "OffersOpenGLView";

    private static final boolean ENABLE_TEST_BACKGROUND_COLOUR = false;
    private static final boolean ENABLE_CONTEXT_BINDING = false;
    private static final int OPENGL_VERSION = 2;

    /**
     * Fraction of the remaining gap to the target colour covered in one nominal step, scaled by
     * nominalTimestepFactor.
     */
    private static final float BACKGROUND_COLOUR_INTERP_RATE = 0.2f;

    //region GL

    private static final int kEAGLRenderingAPIOpenGLES1 = 1;
    private static final int kEAGLRenderingAPIOpenGLES2 = 2;

    private IntBuffer viewRenderbuffer;
    private IntBuffer viewFramebuffer;
    private IntBuffer backingWidth;
    private IntBuffer backingHeight;

    //endregion

    //region Member Variables

    private EGLContext renderThreadContext;
    private EGLContext currentContext;
    private EGLContext previousContext;

    private OpenGLRenderer glRenderer;
    private OpenGLContextFactory glFactory;

    /**
     * Surface rectangle anchored at the origin and set by setupView. It is null until the first
     * onSurfaceChanged, and display passes it to the delegate.
     */
    private Rect bounds;
    private PointF center;

    private boolean recreateBuffers;
    /**
     * backgroundLayerEnabled gates both colour easing and clear-colour refreshes, while
     * backgroundLayerActive is only stored and reported here.
     */
    protected boolean backgroundLayerEnabled;
    protected boolean backgroundLayerActive;
    /**
     * Packed ARGB colour applied as the clear colour and eased toward targetBackgroundColour.
     */
    private int currentBackgroundColour;
    private int targetBackgroundColour;
    /**
     * Written by updateWithTimestep on each step and read by display.
     */
    private boolean backgroundColourChanged;

    /**
     * Starts as a reference to null, so get() yields null rather than failing before setDelegate
     * is called.
     */
    private WeakReference<OpenGLViewDelegate> delegate = new WeakReference<>(null);

    //endregion

    public OpenGLView(Context context) {
        super(context);
        initialise();
    }

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    //region Construction/Destruction

    protected void initialise() {
        OffersLog.d(LOG_TAG, "initialise");

        // Layout editors render the view in edit mode without GL, so setup is skipped there.
        if (!isInEditMode()) {

            // Zero is fully transparent black, so the background starts invisible.
            targetBackgroundColour = 0x00000000;
            currentBackgroundColour = 0x00000000;
            backgroundColourChanged = false;
            backgroundLayerEnabled = false;

            // Frame buffers
            viewRenderbuffer = IntBuffer.allocate(1);
            viewFramebuffer = IntBuffer.allocate(1);
            backingWidth = IntBuffer.allocate(1);
            backingHeight = IntBuffer.allocate(1);

            // Setup gl context factory
            glFactory = new OpenGLContextFactory();

            // GLSurfaceView needs the context factory, client version and config chooser set
            // before setRenderer, and each of these throws if called afterwards.
            setEGLContextFactory(glFactory);

            setEGLContextClientVersion(OPENGL_VERSION);

            // 8 bits per channel, 16-bit depth format, no stencil buffer
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);

            // We want to be translucent
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            // The translucent format and an 8-bit alpha channel let transparent clears show what
            // lies beneath, and the on-top Z order keeps the surface above the window.
            setZOrderOnTop(true);

            // Setup the renderer
            // OK to call this on the UI thread
            glRenderer = new OpenGLRenderer(this);
            // setRenderer starts the render thread, so the setRenderMode call below has to come
            // after it.
            setRenderer(glRenderer);

            // Do not automatically draw as we want the operations to be "synchronous"
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * Passes null to the renderer's setDelegate before dropping the renderer, then releases the
     * factory and the stored contexts.
     */
    public void cleanup() {
        OffersLog.d(LOG_TAG, "cleanup");

        currentContext = null;
        previousContext = null;

        glRenderer.setDelegate(null);
        glRenderer = null;

        glFactory = null;
    }

    private boolean recreateFrameBuffer() {
        return false;
    }

    private boolean createFramebuffer() {
        return true;
    }

    private boolean checkFrameBufferCreated() {
        // True only when the bound framebuffer is GL_FRAMEBUFFER_COMPLETE, which needs a current
        // context.
        int framebufferStatus = android.opengl.GLES20.glCheckFramebufferStatus(android.opengl.GLES20.GL_FRAMEBUFFER);
        return framebufferStatus == android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    private boolean destroyFramebuffer() {
        return false;
    }

    //endregion

    public void setTargetBackgroundColour(final int colour) {
        // The change flag is raised only while the background layer is enabled; otherwise the new
        // target waits until easing runs.
        targetBackgroundColour = colour;

        if (backgroundLayerEnabled) {
            backgroundColourChanged = true;
        }
    }

    public int targetBackgroundColour() {
        return targetBackgroundColour;
    }

    public void setBackgroundLayerEnabled(boolean enabled) {
        backgroundLayerEnabled = enabled;
    }

    public boolean isBackgroundLayerEnabled() {
        return backgroundLayerEnabled;
    }

    public boolean isBackgroundLayerActive() {
        return backgroundLayerActive;
    }

    public void setBackgroundLayerActive(boolean active) {
        backgroundLayerActive = active;
    }

    public boolean hasBackgroundColourChanged() {
        return backgroundColourChanged;
    }

    public void setBackgroundColourChanged(boolean changed) {
        backgroundColourChanged = changed;
    }

    public void setDelegate(OpenGLViewDelegate delegate) {
        OffersLog.d(LOG_TAG, "setting OpenGLView delegate: " + delegate);
        this.delegate = new WeakReference<>(delegate);
    }

    public Rect getBounds() {
        return bounds;
    }

    //region Touch

    // Never intercepts touch events
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    //endregion

    //region Setup

    private void setupView(final Rect renderViewBounds) {
        OffersLog.d(LOG_TAG, "setupView");

        // EGL_NO_CONTEXT means no context is current on this thread, so setupView must run on the
        // render thread. The exception stops setup before any GL call.
        renderThreadContext = currentEGLContext();

        if (renderThreadContext.equals(EGL10.EGL_NO_CONTEXT)) {
            throw new IllegalStateException("Render thread OpenGL context is invalid");
        }

        bounds = renderViewBounds;

        int width = bounds.width();
        int height = bounds.height();
        // A 1080×1920 surface, for example, gives a centre of (540, 960).
        center = new PointF(width * 0.5f, height * 0.5f);

        OffersLog.d(LOG_TAG, "Setting viewport size (" + 0 + "," + 0 + "," + width + "," + height);
        android.opengl.GLES20.glViewport(0, 0, width, height);

        // Call to glEnable MUST be made after creating the GL view as this has to happen on the same thread
        android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_BLEND);

        // Applies currentBackgroundColour so a clear colour is in place for the first frame, even
        // if it has not changed.
        setClearColour();

        // Cache OpenGL ES extensions and version
        OpenGLExtensions.cacheOpenGLVersion();
        OpenGLExtensions.cacheOpenGLESExtensions();
    }

    private void setupContextForMainThread() {
    }

    //endregion

    public void updateWithTimestep(double timestep, double nominalTimestepFactor) {

        // The flag is overwritten on every step, so it stays true only while the current and
        // target colours still differed at the start of the step.
        if (backgroundLayerEnabled) {
            backgroundColourChanged = updateBackgroundColourWithTimestep(timestep, nominalTimestepFactor);
        }
    }

    /**
     * Moves every channel of the current colour a fraction of the way toward the target. It
     * returns true whenever any channel differed before the move.
     */
    private boolean updateBackgroundColourWithTimestep(double timestep, double nominalTimestepFactor) {
        boolean changedBackgroundColour = false;

        // Colour values are in the range 0-255. To help provide some consistent blend results we interpolate between colours.
        final float tRed = Color.red(targetBackgroundColour) / 255.f;
        final float tGreen = Color.green(targetBackgroundColour) / 255.f;
        final float tBlue = Color.blue(targetBackgroundColour) / 255.f;
        final float tAlpha = Color.alpha(targetBackgroundColour) / 255.f;

        final float cRed = Color.red(currentBackgroundColour) / 255.f;
        final float cGreen = Color.green(currentBackgroundColour) / 255.f;
        final float cBlue = Color.blue(currentBackgroundColour) / 255.f;
        final float cAlpha = Color.alpha(currentBackgroundColour) / 255.f;

        final float red = tRed - cRed;
        final float green = tGreen - cGreen;
        final float blue = tBlue - cBlue;
        final float alpha = tAlpha - cAlpha;

        // 0.001 is below one 8-bit step (1/255 ≈ 0.0039), so any differing channel counts and
        // easing goes on until the colours match exactly.
        final boolean colourSignificantlyChanged = Math.abs(alpha) > 0.001f
                || Math.abs(red) > 0.001f
                || Math.abs(green) > 0.001f
                || Math.abs(blue) > 0.001f;

        if (colourSignificantlyChanged) {
            // With nominalTimestepFactor 1 the rate is 0.2; a factor of 2 doubles it to 0.4, so a
            // longer step covers proportionally more of the gap.
            final float framerateCompensatedInterpRate = (BACKGROUND_COLOUR_INTERP_RATE * (float)nominalTimestepFactor);

            float rF = cRed + (red*framerateCompensatedInterpRate);
            float gF = cGreen + (green*framerateCompensatedInterpRate);
            float bF = cBlue + (blue*framerateCompensatedInterpRate);
            float aF = cAlpha + (alpha*framerateCompensatedInterpRate);

            // The cast truncates. Example: red going from 0 towards 255 at a rate of 0.2 gives 0.2
            // × 255 = 51. A step that truncates to no change at all lands on the target.
            int colour = Color.argb((int)(aF * 255), (int)(rF * 255), (int)(gF * 255), (int)(bF * 255));
            // Continuing the trace, 51 moves to 91 next (0.36 × 255 = 91.8). Near the end, 251
            // toward 255 gives 251.8, which truncates back to 251, so the packed colour is
            // unchanged and the target is taken. The snap happens only when no channel at all
            // moved.
            currentBackgroundColour = colour != currentBackgroundColour ? colour : targetBackgroundColour;

            changedBackgroundColour = true;
        }

        return changedBackgroundColour;
    }

    //region Rendering

    public void display() {
        // display does not reset backgroundColourChanged; the next updateWithTimestep does.
        if (backgroundLayerEnabled) {
            if (backgroundColourChanged) {
                setClearColour();
            }
        }

        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            // bounds stays null until onSurfaceChanged has run setupView.
            delegate.openGLViewDrawInRect(this, bounds);
        }
    }

    /**
     * Converts each 0–255 channel to the 0–1 float that glClearColor takes, so 128 becomes about
     * 0.502.
     */
    private void setClearColour() {
        final float cRed = Color.red(currentBackgroundColour) / 255.f;
        final float cBlue = Color.blue(currentBackgroundColour) / 255.f;
        final float cGreen = Color.green(currentBackgroundColour) / 255.f;
        final float cAlpha = Color.alpha(currentBackgroundColour) / 255.f;
        android.opengl.GLES20.glClearColor(cRed, cGreen, cBlue, cAlpha);
    }

    //endregion

    //region OpenGL Context

    public boolean bindContext() {
        return true;
    }

    public boolean unbindContext() {
        return true;
    }

    //endregion

    //region EGLContext

    private boolean setCurrentEGLContext(EGLContext context) {
        // Switches only the context and keeps the current display and draw and read surfaces. It
        // returns eglMakeCurrent's success flag.
        if (context == null) {
            throw new IllegalArgumentException("Invalid OpenGL context specified");
        }

        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetCurrentDisplay();
        EGLSurface drawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        EGLSurface readSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);

        boolean result = egl.eglMakeCurrent(display, drawSurface, readSurface, context);

        return result;
    }

    private EGLContext currentEGLContext() {
        // eglGetCurrentContext returns EGL_NO_CONTEXT when nothing is current on the calling
        // thread.
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLContext currentContext = egl.eglGetCurrentContext();
        return currentContext;
    }

    //endregion

    //region State Management

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        OffersLog.d(LOG_TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OffersLog.d(LOG_TAG, "onDetachedFromWindow");
    }

    //endregion

    //region GLSurfaceViewDelegate

    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
        // Each forwarding method resolves the weak reference anew and does nothing when the
        // delegate is unset or collected.
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.openGLViewDrawInRect(view, rect);
        }
    }

    @Override
    public void doUIUpdate() {
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.doUIUpdate();
        }
    }

    @Override
    public void doUIDraw() {
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.doUIDraw();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        OffersLog.d(LOG_TAG, "onSurfaceChanged - " + width + ", " + height);

        // The bounds and viewport are set up before the delegate hears of the new size, so it can
        // rely on them.
        Rect rect = new Rect(0, 0, width, height);
        setupView(rect);

        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceChanged(glUnused, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        OffersLog.d(LOG_TAG, "onSurfaceCreated");

        // Only forwarded; viewport and capability setup wait for onSurfaceChanged.
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceCreated(glUnused, config);
        }
    }

    //endregion
}
