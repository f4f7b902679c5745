/*
 * Wraps android.util.Log under the fixed NETGEM tag and swallows any exception raised while
 * logging.
 */
package com.sollevia.netgem.eetv.log;

import android.util.Log;

public class Logger {

    public static String TAG = "NETGEM";

    public static void error(String message) {
        if (isLogEnabled()) {
            try {
                Log.e(TAG, message);
            } catch (Exception e) {
            }
        }
    }

    public static void error(Throwable throwable) {
        if (isLogEnabled()) {
            try {
                Log.e(TAG, throwable.getMessage(), throwable);
            } catch (Exception e) {
            }
        }
    }

    public static void debug(String message) {
        if (isLogEnabled()) {
            try {
                Log.d(TAG, message);
            } catch (Exception e) {
            }
        }

    }

    private static boolean isLogEnabled() {
        // This always returns false, so every error and debug call returns without writing
        // anything. It is the single switch for all logging in this class.
        return false;
    }
}
