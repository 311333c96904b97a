/*
 * Makes a new offer download controller for each getInstance_ call; init_ fills its inherited
 * cache, its data and image download controllers, and its context from the held context.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * Subclass that wires the context, the cache and the data and image download controllers.
 */
public final class OfferDownloadControllerImpl_
    extends OfferDownloadControllerImpl
{

    private Context context_;

    private OfferDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDownloadControllerImpl_(context);
    }

    private void init_() {
        // This is a new Cache_ on each run, since getInstance_ never reuses one.
        cache = Cache_.getInstance_(context_);
        offerDataDownloadController = OfferDataDownloadControllerImpl_.getInstance_(context_);
        offerImageDownloadController = OfferImageDownloadControllerImpl_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebuilds every collaborator on the new context, not only the context field.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
