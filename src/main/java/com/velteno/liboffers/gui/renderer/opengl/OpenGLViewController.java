/*
 * Hosts a reflectively created OpenGLView inside a FrameLayout and drives its frame loop through
 * an UpdateProxy configured with an update method and a frame interval. The proxy calls doUpdate,
 * which asks the view to render. The delegate callbacks doUIUpdate and doUIDraw stamp and check
 * frame timing, run the overridable update() unless paused, and display the view. Changing the
 * update method or interval stops and restarts the proxy and switches the view between on-demand
 * and continuous rendering. Surface changes empty the texture and shader caches and rebuild
 * scenegraph assets, while touch and pause/resume events are forwarded to the view.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static com.velteno.liboffers.OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
import static com.velteno.liboffers.OfferSession.OffersUpdateMethod.LINKED_TO_DRAW;
import static com.velteno.liboffers.OfferSession.OffersUpdateMethod.TIMER;

public class OpenGLViewController extends FrameLayout implements ViewController, UpdateProxyDelegate, OpenGLViewDelegate {
    // Constants
    private static final String LOG_TAG = "OffersOpenGLViewController";
    private static final boolean LOG_UPDATE_PHASE = false;
    private static final boolean LOG_RENDER_PHASE = false;

    /**
     * Base rate for the frame-interval maths: the interval's value divides it, so a value of 2
     * gives 30 updates per second.
     */
    private static final double SIXTY_FPS = 60;
    /**
     * Multiplies the expected frame gap: a measured gap at or above ten times the expected one
     * triggers the public warning.
     */
    private static final double FPS_TOLERANCE_MULTIPLIER = 10;
    
    // Member variables
    private WeakReference<OpenGLView> oglView = new WeakReference<OpenGLView>(null);
    private OffersUpdateMethod offersUpdateMethod;
    private OffersFrameInterval frameInterval;
    /**
     * Paces the doUpdate callbacks; it is created in initialise and nulled by shutdown, after
     * which start and stop requests are skipped.
     */
    private UpdateProxy proxy;
    /**
     * Gates only update(); timestamps, the tolerance check and rendering carry on while paused.
     */
    private boolean pause;
    /**
     * Nominal seconds per update, recomputed only when the frame interval actually changes.
     */
    private double timeStep;
    /**
     * Holds the start time of the previous doUIUpdate or restart, shifted in from
     * currentUpdateStartTimestamp by updateTimestamps.
     */
    private Date lastUpdateEndTimestamp;
    private Date currentUpdateStartTimestamp;


    // Constructors
    public OpenGLViewController(Context context) {
        super(context);
        initialise();
    }

    public OpenGLViewController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialise();
    }


    // Initialisation and clean-up
    protected void initialise() {
        OffersLog.d(LOG_TAG, "initialise");

        // Runs while offersUpdateMethod is still null, so no LOW clamp applies, and while proxy is
        // null, so the restart only stamps timestamps.
        setFrameInterval(OFFERS_FRAME_INTERVAL_LOW);
        // The method differs from null, so its branch runs; it then calls setFrameInterval again
        // with the same interval, which changes nothing.
        setUpdateMethod(TIMER);
        pause = false;

        // Created after both setters so it starts from their final values, since they skipped the
        // proxy while it was null.
        proxy = new UpdateProxy(this, offersUpdateMethod, frameInterval);
        setClickable(true);

        // Each setter has already stamped once, so after this call both timestamps are non-null
        // before the first tolerance check compares them.
        updateTimestamps();
    }

    protected void addOpenGLViewFromClass(Class<?> viewClass) {
        OffersLog.d(LOG_TAG, "addOpenGLViewFromClass: " + viewClass);

        if (viewClass == null) {
            throw new IllegalArgumentException("Invalid view class specified for OpenGLViewController");
        }

        try {
            // Requires a public constructor taking only a Context; any failure, including a class
            // that is not an OpenGLView or an error in onOpenGLViewAdded, surfaces as
            // IllegalStateException.
            Constructor<?> ctor = viewClass.getConstructor(Context.class);
            OpenGLView view = (OpenGLView)ctor.newInstance(getContext());

            // addView gives the layout the strong reference to the view; this controller only
            // holds it weakly.
            addView(view);
            onOpenGLViewAdded(view);

        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to create OpenGL view");
        }
    }
    protected void onOpenGLViewAdded(OpenGLView view) {
        OffersLog.d(LOG_TAG, "onOpenGLViewAdded: " + view);

        // The view must be stored before updateRenderMode, which does nothing while no view is
        // held.
        view.setDelegate(this);
        setOpenGLView(view);

        updateRenderMode();
    }

    protected void doCleanup() {
        shutdown();
    }

    private void shutdown() {
        OpenGLView oglView = getOpenGLView();
        if (oglView != null) {
            oglView.setDelegate(null);
        }

        proxy.shutdown();
        proxy = null;
    }


    // Property accessors
    protected OpenGLView getOpenGLView() {
        return oglView.get();
    }
    private void setOpenGLView(OpenGLView view) {
        oglView = new WeakReference<OpenGLView>(view);
    }


    public void setPaused(boolean pauseState) {
        pause = pauseState;
    }
    public boolean isPaused() {
        return pause;
    }


    // UpdateProxyDelegate methods
    @Override
    public void doUpdate() {
        // Only requests a frame, and does nothing once the weakly held view has been collected.
        OpenGLView oglView = this.oglView.get();
        if (oglView != null) {
            oglView.requestRender();
        }
    }

    @Override
    public void doUIUpdate() {
        // The timestamp shift and the gap check run on every call, whether or not the controller
        // is paused.
        updateTimestamps();
        checkTimeSinceLastUpdateIsWithinTolerance();

        if (!pause) {
            OffersLog.d(LOG_TAG, "Update start", LOG_UPDATE_PHASE);
            update();
            OffersLog.d(LOG_TAG, "Update end", LOG_UPDATE_PHASE);
        }
    }

    @Override
    public void doUIDraw() {
        OffersLog.d(LOG_TAG, "Render start", LOG_RENDER_PHASE);
        render();
        OffersLog.d(LOG_TAG, "Render end", LOG_RENDER_PHASE);
    }


    // Subclass overrides
    protected void update() {

    }

    private void render() {
        OpenGLView oglView = this.oglView.get();
        if (oglView != null) {
            oglView.display();
        }
    }


    // OpenGLViewDelegate methods
    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect rect) {

    }


    // Property accessors
    @Override
    public OffersFrameInterval frameInterval() {
        return frameInterval;
    }
    @Override
    public void setFrameInterval(OffersFrameInterval interval) {
        // While updates are tied to the draw phase, any requested interval is replaced with LOW.
        if (offersUpdateMethod == LINKED_TO_DRAW) {
            interval = OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d(LOG_TAG, "Limiting the frame interval to LOW because the update method is currently " +
                    "set to be linked to the draw phase");
        }
        // Only a real change recomputes timeStep and restarts the proxy; an interval value of 2
        // gives timeStep = 1 / (60 / 2) ≈ 0.0333 s.
        if (interval != frameInterval) {
            frameInterval = interval;
            timeStep = 1.0 / (SIXTY_FPS / frameInterval.getValue());  // Update this when we change frame interval

            // Stopping then starting hands the proxy the new interval, and startUpdateAndRender
            // also resets the timestamps.
            stopUpdateAndRender();
            startUpdateAndRender();
        }
    }

    @Override
    public OffersUpdateMethod updateMethod() {
        return offersUpdateMethod;
    }
    @Override
    public void setUpdateMethod(OffersUpdateMethod method) {
        // The proxy receives the new method while stopped, then restarts. The field is assigned
        // next, and the interval set again so that LINKED_TO_DRAW clamps it to LOW.
        if (offersUpdateMethod != method) {
            stopUpdateAndRender();

            if (proxy != null) {
                proxy.setUpdateMethod(method);
            }

            startUpdateAndRender();

            offersUpdateMethod = method;
            setFrameInterval(frameInterval);
        }

        // Runs even when the method is unchanged; it only takes effect once a view is stored.
        updateRenderMode();
    }

    // Misc methods
    private void updateRenderMode() {
        // TIMER renders only when doUpdate requests a frame; any other method lets the view render
        // continuously.
        if (offersUpdateMethod == TIMER) {
            OpenGLView oglView = this.oglView.get();
            if (oglView != null) {
                oglView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        } else {
            OpenGLView oglView = this.oglView.get();
            if (oglView != null) {
                oglView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    private void startUpdateAndRender() {
        // Stamping here makes the first gap measured after a restart count from the restart rather
        // than from the last update before it.
        updateTimestamps(); // Reset the timestamps
        if (proxy != null) {
            proxy.startUpdating(frameInterval);
        }
    }
    private void stopUpdateAndRender() {
        if (proxy != null) {
            proxy.stopUpdating();
        }
    }

    private void updateTimestamps() {
        // The previous start time becomes the reference, so the measured gap runs from start to
        // start of consecutive calls.
        lastUpdateEndTimestamp = currentUpdateStartTimestamp;
        currentUpdateStartTimestamp = new Date();
    }

    private void checkTimeSinceLastUpdateIsWithinTolerance() {
        // With an interval value of 1, the expected gap is 1 / (60 / 1) ≈ 0.0167 s and the
        // threshold ≈ 0.167 s, so a 0.2 s gap logs the warning and a 0.1 s gap does not.
        double timeDifference = (currentUpdateStartTimestamp.getTime() - lastUpdateEndTimestamp.getTime()) / 1000.0;
        
        double nominalFPSDiff = SIXTY_FPS / frameInterval.getValue();
        double expectedTimeDifference = 1.0 / nominalFPSDiff;
        double expectedTimeDifferenceToleranceExcessive = expectedTimeDifference * FPS_TOLERANCE_MULTIPLIER;
        
        if (timeDifference >= expectedTimeDifferenceToleranceExcessive) {
            OffersLog.publicAPI("Offers", 
                                "WARNING: Update excessively longer than expected. [Timestep = " + timeDifference + ", " +
                                "Expected = " + expectedTimeDifference + ", " +
                                "Threshold = " + expectedTimeDifferenceToleranceExcessive + ", " +
                                "FrameInterval = " + frameInterval + "]");

        }
    }


    /**
     * Returns the nominal step derived from the frame interval, not the measured gap, so update()
     * sees a fixed step.
     */
    protected double timeSinceLastUpdate() {
        return timeStep;
    }


    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both touch forwarders dereference the view directly and return its result, so a view
        // must have been added first.
        boolean result = getOpenGLView().onInterceptTouchEvent(event);

        OffersLog.d(LOG_TAG, "onInterceptTouchEvent returning " + result,
                    LOG_UPDATE_PHASE);

        return result;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = getOpenGLView().onTouchEvent(event);

        OffersLog.d(LOG_TAG, "onTouchEvent returning " + result,
                    LOG_UPDATE_PHASE);

        return result;
    }


    /*
        Surface event delegate methods
     */
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        OffersLog.d(LOG_TAG, "onSurfaceCreated");
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        OffersLog.d(LOG_TAG, "onSurfaceChanged - " + width + ", " + height);

        // Both caches are emptied before the scenegraph rebuilds its node assets, so the rebuild
        // starts from empty managers.
        TextureManager.getInstance().removeAllTextures();
        ShaderProgramManager.getInstance().removeAllPrograms();

        Scenegraph.getInstance().recreateAssetsForAllNodes();

        // User intercept point
        onSetupView();
    }

    @Override
    public void onSetupView() {

    }


    /*
        Forwarding events from activity to OpenGLViews
     */
    @Override
    public void onPause() {
        OffersLog.d(LOG_TAG, "onPause");

        // Passes the activity pause straight to the view, which must be present since the lookup
        // result is not checked.
        getOpenGLView().onPause();
    }

    @Override
    public void onResume() {
        OffersLog.d(LOG_TAG, "onResume");

        getOpenGLView().onResume();
    }
}
