/*
 * Each getInstance_ call builds a new instance that keeps the given context. init_ is empty, so
 * construction and rebind only store that context.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

/**
 * Subclass of the bean; it has nothing to inject.
 */
public final class AnalyticsPosterProxy_
    extends AnalyticsPosterProxy
{

    private Context context_;

    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
        init_();
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
