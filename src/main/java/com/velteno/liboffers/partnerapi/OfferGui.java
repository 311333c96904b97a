/*
 * Defines the overlay that draws offers over an activity, with hooks for data updates, drawing
 * pace and activity lifecycle events. OfferGUIController creates it, calls initialise and then
 * startDrawingOverActivity, and forwards each later event only while the overlay exists.
 */
package com.velteno.liboffers.partnerapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferConfig;

public interface OfferGui
{

    void initialise(OfferConfig config, String path, OfferGuiSession offerSessionHandler, OfferGuiTelemetryHandler telemetryHandler);

    void offerDataUpdatedWithConfig(OfferConfig offerConfig);

    void offerImageDataUpdated();

    void pauseDrawing();

    void resumeDrawing();

    void removeView();

    boolean isUIActive();

    /**
     * OfferGUIController passes itself as the listener; its deactivateUIComplete drops its
     * reference to the overlay and tells its delegate.
     */
    void deactivateUiWithListener(OfferGuiDeactivateListener offerGuiDeactivateListener, boolean removeImmediately);

    void startDrawingOverActivity(Activity activity, OfferSession.OffersCorner screenCorner,
                                  OfferSession.OffersFrameInterval richMediaFrameInterval);

    OfferSession.OffersFrameInterval frameInterval();

    void setFrameInterval(OfferSession.OffersFrameInterval frameInterval);


    OfferSession.OffersUpdateMethod updateMethod();

    void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onPause();

    void onResume();

}
