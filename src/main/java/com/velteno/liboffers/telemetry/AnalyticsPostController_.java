/*
 * Each getInstance_ call builds a new instance. Both the constructor and rebind run init_, which
 * fills the parent's posters, proxy, conversion controller, UuidManager and root context from new
 * instances built on the current context. It then calls afterInject and
 * checkGoogleAnalyticsAvailability.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.user.UuidManager_;

/**
 * Subclass that wires the context and the posters, the conversion controller and the UuidManager, then runs the @AfterInject methods.
 */
public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        init_();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    private void init_() {
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context_);
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        conversionController = ConversionControllerImpl_.getInstance_(context_);
        uuidManager = UuidManager_.getInstance_(context_);
        rootContext = context_;
        // These two calls come only after every field above is set, so they can read those fields.
        afterInject();
        checkGoogleAnalyticsAvailability();
    }

    /**
     * Rebinding builds new collaborators for the new context and runs both setup calls again; it
     * does more than swap the context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
