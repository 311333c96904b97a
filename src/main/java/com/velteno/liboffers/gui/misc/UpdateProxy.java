/*
 * Drives periodic updates for a delegate. In TIMER mode a java.util.Timer calls the delegate's
 * doUpdate once per frame interval, and any other update method schedules nothing. The constructor
 * starts updating straight away, so stopUpdating or shutdown is needed to end the timer thread.
 * The delegate is held weakly, so ticks that arrive after it is collected do nothing while the
 * timer keeps firing. Ticks run on the timer's own thread, not on the caller's thread.
 */
package com.velteno.liboffers.gui.misc;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateProxy {

    private static final String LOG_TAG = "UpdateProxy";
    private static final boolean ENABLE_PROXY_LOGGING = false;

    //region Member Variables

    private OffersUpdateMethod offersUpdateMethod;
    private final WeakReference<UpdateProxyDelegate> delegate;
    private Timer timer = null;
    private Thread thread = null;
    /**
     * Seconds between ticks, recorded by createStandardTimer.
     */
    private double updateInterval;

    //endregion

    //region Constructor

    public UpdateProxy(UpdateProxyDelegate delegate, OffersUpdateMethod updateMethod, OffersFrameInterval frameInterval) {
        this.delegate = new WeakReference<UpdateProxyDelegate>(delegate);
        this.offersUpdateMethod = updateMethod;

        startUpdating(frameInterval);
    }

    //endregion

    public void shutdown() {
        stopUpdating();
    }

    //region Standard Timer

    private void createStandardTimer(final OffersFrameInterval frameInterval) {
        OffersLog.d(LOG_TAG, "createStandardTimer: " + frameInterval, ENABLE_PROXY_LOGGING);

        final double kOneSixtieth = 1.0 / 60.0;
        // frameInterval counts sixtieths of a second: a value of 1 gives about 0.0167 s, and 2
        // gives about 0.0333 s.
        double updateInterval = frameInterval.getValue() * kOneSixtieth;
        this.updateInterval = updateInterval;

        timer = new Timer("offersgui");

        // This thing will keep executing "update" every interval millisecond, and will keep doing it until cancelled via stopUpdating()
        TimerTask timerTask = new TimerTask() {
            public void run() {
                update();
            }
        };

        long delay = 0;

        // The period is truncated to whole milliseconds, so 0.0167 s becomes 16 ms and ticks come
        // slightly faster than 60 per second. schedule uses fixed delay, so a late tick pushes the
        // later ones back. An interval value of 0 gives a period of 0, which Timer rejects with
        // IllegalArgumentException.
        timer.schedule(timerTask, delay, (long) (updateInterval * 1000));
    }

    private void destroyStandardTimer() {
        OffersLog.d(LOG_TAG, "destroyStandardTimer", ENABLE_PROXY_LOGGING);
        timer.cancel();
        timer = null;
    }

    //endregion

    //region Threaded Timer

    public void createThread(final OffersFrameInterval frameInterval) {
    }

    public void destroyThread() {
    }

    //endregion

    public void startUpdating(final OffersFrameInterval frameInterval) {
        OffersLog.d(LOG_TAG, "startUpdating: " + frameInterval, ENABLE_PROXY_LOGGING);

        // Stopping first keeps a restart from leaving a second Timer running beside the new one.
        if (timer != null || thread != null) {
            // Something is currently in progress, stop it
            stopUpdating();
        }

        switch (offersUpdateMethod) {
            case TIMER:
                createStandardTimer(frameInterval);
                break;
            default:
                // Not applicable
                break;
        }
    }

    public void stopUpdating() {
        OffersLog.d(LOG_TAG, "stopUpdating", ENABLE_PROXY_LOGGING);

        // Dispatches on the current update method, so that method must still be the one that
        // started the timer.
        switch (offersUpdateMethod) {
            case TIMER:
                destroyStandardTimer();
                break;
            default:
                // Not applicable
                break;
        }
    }

    //region Internal

    private void update() {
        // The reference is resolved on every tick, so a collected delegate is skipped silently.
        UpdateProxyDelegate delegate = this.delegate.get();

        if (delegate != null) {
            delegate.doUpdate();
        }
    }

    public void threadUpdate() {
        // Not applicable
    }

    public OffersUpdateMethod updateMethod() {
        return offersUpdateMethod;
    }

    public void setUpdateMethod(final OffersUpdateMethod updateMethod) {
        // A timer left running by the method being replaced is stopped now, while stopUpdating
        // still dispatches on that method.
        if (updateMethod != offersUpdateMethod && timer != null) {
            stopUpdating();
        }
        offersUpdateMethod = updateMethod;
    }

    //endregion
}
