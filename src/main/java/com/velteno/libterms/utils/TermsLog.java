/*
 * Wraps android.util.Log so each level can be switched on or off per call and can prefix the
 * current thread. For each level, the two- and three-argument forms fill in defaults and forward
 * to a four-argument form. That form logs only when debug is true and otherwise returns 0. The
 * two-argument forms of v, d and i default debug to false and so log nothing, while w and e
 * default it to true. publicAPI always logs at info level.
 */
package com.velteno.libterms.utils;

import android.util.Log;

/**
 * Utility class to wrap android.util.Log for console logging.
 * <pre>
 *     Usage is same as logging using the android.util.Log API, for example
 *
 *     TermsLog.i(LOG_TAG, "message");
 *
 *     Logging can be switched on or off by passing a flag to the overloaded method.
 *
 *     TermsLog.i(LOG_TAG, "message", boolean);
 * </pre>
 */
public class TermsLog {

    // Use this tag for all public api logging
    public static final String LOG_TAG = "Terms";

    private TermsLog() {
    }

    public static int publicAPI(String logTag, String msg) {
        return Log.i(logTag, msg);
    }

    public static int v(String logTag, String msg) {
        // Passing false here means a plain v call writes nothing and returns 0.
        return v(logTag, msg, false, false);
    }

    public static int v(String logTag, String msg, boolean debug) {
        return v(logTag, msg, debug, false);
    }

    public static int v(String logTag, String msg, boolean debug, boolean logThreadName) {
        // Result stays 0 when suppressed; otherwise it is the value Log.v returns.
        int result = 0;
        if (debug) {
            // With logThreadName, the message becomes the thread's toString, a space, then the
            // message, e.g. "Thread[main,5,main] started".
            result = Log.v(logTag, logThreadName ? Thread.currentThread().toString() + " " + msg : msg);
        }
        return result;
    }

    public static int d(String logTag, String msg) {
        // Calls such as TermsLog.d(tag, msg) therefore print nothing unless the three-argument
        // form passes true.
        return d(logTag, msg, false, false);
    }

    public static int d(String logTag, String msg, boolean debug) {
        return d(logTag, msg, debug, false);
    }

    public static int d(String logTag, String msg, boolean debug, boolean logThreadName) {
        int result = 0;
        if (debug) {
            result = Log.d(logTag, logThreadName ? Thread.currentThread().toString() + " " + msg : msg);
        }
        return result;
    }

    public static int i(String logTag, String msg) {
        return i(logTag, msg, false, false);
    }

    public static int i(String logTag, String msg, boolean debug) {
        return i(logTag, msg, debug, false);
    }

    public static int i(String logTag, String msg, boolean debug, boolean logThreadName) {
        int result = 0;
        if (debug) {
            result = Log.i(logTag, logThreadName ? Thread.currentThread().toString() + " " + msg : msg);
        }
        return result;
    }

    public static int w(String logTag, String msg) {
        return w(logTag, msg, true, false);
    }

    public static int w(String logTag, String msg, boolean debug) {
        return w(logTag, msg, debug, false);
    }

    public static int w(String logTag, String msg, boolean debug, boolean logThreadName) {
        int result = 0;
        if (debug) {
            result = Log.w(logTag, logThreadName ? Thread.currentThread().toString() + " " + msg : msg);
        }
        return result;
    }

    public static int e(String logTag, String msg) {
        return e(logTag, msg, true, false);
    }

    public static int e(String logTag, String msg, boolean debug) {
        return e(logTag, msg, debug, false);
    }

    public static int e(String logTag, String msg, boolean debug, boolean logThreadName) {
        int result = 0;
        if (debug) {
            result = Log.e(logTag, logThreadName ? Thread.currentThread().toString() + " " + msg : msg);
        }
        return result;
    }

}
