/*
 * Each getInstance_ call builds a new instance that keeps the given context. Because init_ is
 * empty, construction and rebind do nothing beyond storing it.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

/**
 * Subclass of the bean; it has nothing to inject.
 */
public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context_;

    private GoogleAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        return new GoogleAnalyticsPoster_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
