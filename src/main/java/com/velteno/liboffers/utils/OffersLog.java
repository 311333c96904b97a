/*
 * Thin wrappers over android.util.Log where each level has overloads taking an enabled flag and an
 * option to prefix the current thread. The two-argument v, d and i default to disabled and so
 * print nothing, while w and e default to enabled; publicAPI always logs at info level. Every
 * method returns Log's byte count, or 0 when the message was suppressed.
 */
package com.velteno.liboffers.utils;

import android.util.Log;

/**
 * Log class which only outputs if enabled
 *
 */
public class OffersLog {

    private static final boolean ENABLE_THREAD_LOGGING = false;

    private OffersLog() { }

    /**
     * Has no enabled flag, so it prints whatever the other levels' defaults are.
     */
    public static int publicAPI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int v(String tag, String msg) {
        // Defaults to disabled, so this overload is a no-op returning 0.
        return v(tag, msg, false, false);
    }

    public static int v(String tag, String msg, boolean enabled) {
        return v(tag, msg, enabled, false);
    }

    public static int v(String tag, String msg, boolean enabled, boolean enableThreadLogging) {
        // Stays 0 when disabled, so callers can tell the message was dropped.
        int res = 0;
        if (enabled) {
            if (enableThreadLogging) {
                // The prefix is Thread.toString, e.g. "Thread[main,5,main] message".
                res = Log.v(tag, Thread.currentThread().toString() + " " + msg);
            } else {
                res = Log.v(tag, msg);
            }
        }
        return res;
    }

    public static int d(String tag, String msg) {
        // Disabled by default like v; a message needs an overload with enabled=true to appear.
        return d(tag, msg, false, false);
    }

    public static int d(String tag, String msg, boolean enabled) {
        return d(tag, msg, enabled, false);
    }

    public static int d(String tag, String msg, boolean enabled, boolean enableThreadLogging) {
        int res = 0;
        if (enabled) {
            if (enableThreadLogging) {
                res = Log.d(tag, Thread.currentThread().toString() + " " + msg);
            } else {
                res = Log.d(tag, msg);
            }
        }
        return res;
    }

    public static int i(String tag, String msg) {
        // Also disabled by default.
        return i(tag, msg, false, false);
    }

    public static int i(String tag, String msg, boolean enabled) {
        return i(tag, msg, enabled, false);
    }

    public static int i(String tag, String msg, boolean enabled, boolean enableThreadLogging) {
        int res = 0;
        if (enabled) {
            if (enableThreadLogging) {
                res = Log.i(tag, Thread.currentThread().toString() + " " + msg);
            } else {
                res = Log.i(tag, msg);
            }
        }
        return res;
    }

    public static int w(String tag, String msg) {
        // Warnings are on by default, unlike v, d and i.
        return w(tag, msg, true, false);
    }

    public static int w(String tag, String msg, boolean enabled) {
        return w(tag, msg, enabled, false);
    }

    public static int w(String tag, String msg, boolean enabled, boolean enableThreadLogging) {
        int res = 0;
        if (enabled) {
            if (enableThreadLogging) {
                res = Log.w(tag, Thread.currentThread().toString() + " " + msg);
            } else {
                res = Log.w(tag, msg);
            }
        }
        return res;
    }

    public static int e(String tag, String msg) {
        // Errors are on by default, so two-argument calls always reach the log.
        return e(tag, msg, true, false);
    }

    public static int e(String tag, String msg, boolean enabled) {
        return e(tag, msg, enabled, false);
    }

    public static int e(String tag, String msg, boolean enabled, boolean enableThreadLogging) {
        int res = 0;
        if (enabled) {
            if (enableThreadLogging) {
                res = Log.e(tag, Thread.currentThread().toString() + " " + msg);
            } else {
                res = Log.e(tag, msg);
            }
        }
        return res;
    }
}
