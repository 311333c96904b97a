package com.velteno.liboffers;

import android.content.Context;

import com.velteno.liboffers.session.OfferSessionImpl;

/**
 * Creates offers sessions. Each call starts a new session.
 */
public final class OfferSessionFactory {

    private OfferSessionFactory() {
    }

    public static OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) {
        return new OfferSessionImpl(listener, theme, storeType, context);
    }
}
