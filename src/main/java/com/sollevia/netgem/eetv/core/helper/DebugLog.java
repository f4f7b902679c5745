/*
 * Thin wrappers around android.util.Log that write every message under one fixed tag.
 * Concatenating with an empty string turns a null message into the text "null".
 */
package com.sollevia.netgem.eetv.core.helper;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "SOLLEVIA";

    public static void d(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "" + msg);
    }

}
