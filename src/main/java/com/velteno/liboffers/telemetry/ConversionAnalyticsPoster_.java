/*
 * Runs the three conversion posts of ConversionAnalyticsPoster off the calling thread. The factory
 * builds a fresh instance and fills the parent's context and uuidManager fields; the parent's init
 * must still supply the ConversionController. Each override queues the parent's body on
 * BackgroundExecutor and returns at once, so the caller never sees the post's result or its
 * errors. Anything the body throws goes to the default uncaught exception handler.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.user.UuidManager_;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;

/**
 * Subclass that wires the context and UuidManager and moves the conversion posts onto
 * BackgroundExecutor.
 */
public final class ConversionAnalyticsPoster_
    extends ConversionAnalyticsPoster
{

    /**
     * The Context this instance was built or rebound with; init_ copies it into the parent's
     * fields.
     */
    private Context context_;

    private ConversionAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new instance; nothing is shared between callers.
     */
    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        return new ConversionAnalyticsPoster_(context);
    }

    /**
     * Injects only the context and uuidManager; conversionController is left for the parent's init
     * method.
     */
    private void init_() {
        uuidManager = UuidManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Also builds a new UuidManager for the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void logSessionStartEventWithData(final HashMap<String, String> ids) {
        // Zero delay, so the post is queued at once and the caller does not wait.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // super runs the parent's body rather than this override, which would queue
                    // yet another task.
                    ConversionAnalyticsPoster_.super.logSessionStartEventWithData(ids);
                } catch (Throwable e) {
                    // Errors from the post go to the default uncaught exception handler instead of
                    // ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final HashMap<String, Object> parameters) {
        // Same pattern for app store opens: queued at once, parent body on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, parameters);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void logWebpageOpenEventForOffer(final Offer offer, final HashMap<String, Object> parameters) {
        // Same pattern for web page opens, which the parent sends as the same store event.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ConversionAnalyticsPoster_.super.logWebpageOpenEventForOffer(offer, parameters);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
