/*
 * Each getInstance_ call builds a new instance whose constructor copies the given context into the
 * parent's context field through init_; rebind later swaps that context.
 */
package com.velteno.liboffers.session;

import android.content.Context;

/**
 * Subclass that wires the context used to open the offers.
 */
public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context context_;

    private OfferActivationHandlerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Rebinding reruns init_, so the parent's context field points at the new context at once.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
