/*
 * Subclass that fills the injected context and uuidManager fields of
 * OfferDataDownloadControllerImpl and moves the public download call onto a background thread.
 * getInstance_ creates a new instance on every call, and rebind runs the injection again with
 * another context.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.user.UuidManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class OfferDataDownloadControllerImpl_
    extends OfferDataDownloadControllerImpl
{

    private Context context_;

    private OfferDataDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferDataDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDataDownloadControllerImpl_(context);
    }

    private void init_() {
        uuidManager = UuidManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void downloadOfferData(final String baseUrl, final OfferSession.StoreType storeType,
            final OfferDataDownloadControllerListener listener, final String countryCode,
            final  String underAge) {
        // The task calls the superclass method rather than this one, so it doesn't queue itself
        // again. Errors that escape it go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    OfferDataDownloadControllerImpl_.super.downloadOfferData(baseUrl, storeType, listener, countryCode, underAge);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
