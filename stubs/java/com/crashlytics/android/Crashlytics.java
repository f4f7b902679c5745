// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served by any registry): logs non-fatal
// exceptions to logcat instead of sending them to a crash service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
