/*
 * Wraps Android logging behind one global switch. init sets a static flag, and error and debug
 * write under the tag only while isLogEnabled returns true. Any exception the platform log call
 * throws is swallowed.
 */
package com.sollevia.netgem.eetv.core.log;

import android.util.Log;

public class CoreLogger {

    /**
     * This field is public and not final, so any caller can change the tag used by every later log
     * call.
     */
    public static String TAG = "NETGEM";

    /**
     * Logging is off until init(true) runs, so nothing is written by default.
     */
    private static boolean isLoggingEnabled = false;

    public static void init(boolean isLoggingEnabled) {
        CoreLogger.isLoggingEnabled = isLoggingEnabled;
    }

    public static void error(String message) {
        if (isLogEnabled()) {
            try {
                Log.e(TAG, message);
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    public static void error(Throwable throwable) {
        if (isLogEnabled()) {
            try {
                Log.e(TAG, throwable.getMessage(), throwable);
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    public static void debug(String message) {
        if (isLogEnabled()) {
            try {
                Log.d(TAG, message);
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    public static boolean isLogEnabled() {
        return isLoggingEnabled;
    }
}
