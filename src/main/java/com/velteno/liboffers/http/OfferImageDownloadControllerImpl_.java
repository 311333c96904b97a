/*
 * Runs offer image downloads on a background thread while the parent class does the download work.
 * The factory builds a new instance around a Context and copies that Context into the parent's
 * field. The override of downloadImageDataForOffer queues the parent's method on
 * BackgroundExecutor and returns at once.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that wires the context and moves downloadImageDataForOffer onto BackgroundExecutor.
 */
public final class OfferImageDownloadControllerImpl_
    extends OfferImageDownloadControllerImpl
{

    /**
     * The Context this instance was built or rebound with; init_ copies it into the parent's
     * field.
     */
    private Context context_;

    private OfferImageDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new instance; nothing is shared between callers.
     */
    public static OfferImageDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferImageDownloadControllerImpl_(context);
    }

    private void init_() {
        // Sets the superclass's context field, which the parent's download code reads.
        context = context_;
    }

    /**
     * Replaces the Context on an existing instance; later downloads use the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void downloadImageDataForOffer(final ImageDownloadResourceDetails imageDownloadResourceDetails) {
        // Zero delay, so the task is queued at once and the caller does not wait for the download.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calling through super runs the parent's body rather than this override,
                    // which would only queue another task.
                    OfferImageDownloadControllerImpl_.super.downloadImageDataForOffer(imageDownloadResourceDetails);
                } catch (Throwable e) {
                    // Anything the download throws is passed to the default uncaught exception
                    // handler instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
