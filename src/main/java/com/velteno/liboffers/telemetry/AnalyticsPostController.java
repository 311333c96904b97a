/*
 * Decides which analytics posters receive telemetry and keeps that set in line with the current
 * offer config. AndroidAnnotations injects the posters, the proxy, the conversion controller and
 * the root Context. After injection the posters are gathered into allTelemetryStreams, the proxy
 * gets an empty poster list, and the Google Analytics library is probed. Each offerConfigUpdated
 * call repoints the conversion controller. When the config's telemetry stream string differs from
 * the last one, it also rebuilds and initialises the active poster set and hands it to the proxy.
 * Callers reach telemetry through the proxy returned by both getters.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.text.TextUtils;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.http.ConversionControllerImpl;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.VeltenoDependencyException;
import com.velteno.liboffers.utils.OffersLog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AnalyticsPostController implements OfferConfigUpdateObserver
{
    @Bean(GoogleAnalyticsPoster.class)
    AnalyticsPoster googleAnalyticsPoster;

    @Bean(ConversionAnalyticsPoster.class)
    AnalyticsPoster conversionAnalyticsPoster;

    @Bean
    AnalyticsPosterProxy posterProxy;

    @Bean(ConversionControllerImpl.class)
    ConversionController conversionController;

    @Bean
    UuidManager uuidManager;

    @RootContext
    Context rootContext;

    /**
     * Both candidate posters in a fixed order; initialiseTelemetryStreams filters this list and
     * never changes it.
     */
    List<AnalyticsPoster> allTelemetryStreams;

    /**
     * The last config received; it is null until the first update, and that null forces the first
     * rebuild of the active poster set.
     */
    OfferConfig currentOfferConfig;

    @AfterInject
    void afterInject()
    {
        allTelemetryStreams = new ArrayList<AnalyticsPoster>(2);
        allTelemetryStreams.add(googleAnalyticsPoster);
        allTelemetryStreams.add(conversionAnalyticsPoster);

        // Until a config arrives, the proxy holds no posters.
        posterProxy.setPosterImplementations( new ArrayList<AnalyticsPoster>(0) );
    }

    @AfterInject
    void checkGoogleAnalyticsAvailability()
    {
        // Only the lookup's side effect matters here: a missing or unusable Google Analytics class
        // throws VeltenoDependencyException during injection rather than on first use.
        createGoogleAnalyticsInstance();
    }

    // Looked up by reflection so a missing Google Play Services library gives a clear error
    private GoogleAnalytics createGoogleAnalyticsInstance()
    {

        try
        {
            final Class<?> googleAnalyticsClass = Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            final Method method = googleAnalyticsClass.getMethod("getInstance", Context.class);
            // getInstance is static, so invoke receives a null target.
            return (GoogleAnalytics) method.invoke(null, rootContext);
        }
        catch (ClassNotFoundException e)
        {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (NoSuchMethodException e)
        {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (IllegalAccessException e)
        {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (InvocationTargetException e)
        {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        }

    }

    /**
     * Both getters return the same proxy instance, the one that offerConfigUpdated later supplies
     * with the active posters.
     */
    public AnalyticsPoster getAnalyticsPoster()
    {
        return posterProxy;
    }

    public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler()
    {
        return posterProxy;
    }

    @Override
    public void offerConfigUpdated( final OfferConfig offerConfig )
    {
        // The conversion posts go to the server the config names.
        if( offerConfig.getConversionServerUrl() != null )
        {
            conversionController.updateConversionServerUrl( offerConfig.getConversionServerUrl() );
        }
        // TextUtils.equals treats two null strings as equal, so a stream string that stays null
        // does not trigger a rebuild after the first config.
        if( currentOfferConfig == null || !TextUtils.equals(currentOfferConfig.getTelemetryStreams(), offerConfig.getTelemetryStreams()) )
        {
            // The config is stored before initialising, because GoogleAnalyticsPoster.init is
            // passed currentOfferConfig and must see the new one.
            this.currentOfferConfig = offerConfig;
            final List<AnalyticsPoster> telemetryStreams = initialiseTelemetryStreams( offerConfig );
            posterProxy.setPosterImplementations( telemetryStreams );

        }
        else
        {
            // With the same stream string, the posters are kept as they are and only the stored
            // config changes.
            this.currentOfferConfig = offerConfig;
        }
    }


    private List<AnalyticsPoster> initialiseTelemetryStreams( OfferConfig offerConfiguration )
    {
        final List<AnalyticsPoster> supportedTelemetryStreams = new ArrayList<AnalyticsPoster>(allTelemetryStreams.size());

        OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + offerConfiguration.getTelemetryStreams() + "]");

        for( AnalyticsPoster poster : allTelemetryStreams )
        {

            // Each poster decides from the config whether it is active; if neither is active, the
            // proxy ends up with an empty list.
            if( poster.isActivatedByOfferConfig( offerConfiguration ) )
            {
                supportedTelemetryStreams.add( poster );

                if( poster instanceof ConversionAnalyticsPoster )
                {
                    ( (ConversionAnalyticsPoster) poster ).init(conversionController, posterProxy);
                }
                else if( poster instanceof GoogleAnalyticsPoster )
                {
                    // Google Analytics is looked up again on each rebuild that activates this
                    // poster.
                    final GoogleAnalytics googleAnalytics = createGoogleAnalyticsInstance();
                    try
                    {
                        ( (GoogleAnalyticsPoster) poster ).init(currentOfferConfig, rootContext, googleAnalytics);
                    }
                    catch( final Throwable t)
                    {
                        // Any failure, errors included, becomes an IllegalStateException that
                        // leaves offerConfigUpdated before the proxy is updated. The previous
                        // poster set then stays in the proxy, while currentOfferConfig already
                        // holds the new config.
                        throw new IllegalStateException("Failed to initialise GoogleAnalyticsPoster", t);
                    }
                }
            }
        }

        return supportedTelemetryStreams;
    }
}
