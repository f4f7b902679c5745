/*
 * Keeps a watched time per recording id in an in-memory map. The map is restored from a JSON
 * string in shared preferences when the single enum instance is created, and it is written back
 * after each accepted update. The constructor creates Gson and an empty map, then ensureData swaps
 * in the stored map if one exists. getWatchedTimeMap hands out the live field, so callers see
 * later updates.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public enum WatchedTimeManager {

    INSTANCE;

    private static final String PREF_FILENAME = "WatchedTimeManager.dat";
    private static final String PREF_WATCHED_TIME_KEY = "PREF_WATCHED_TIME_KEY";
    private Gson mGson;
    private volatile Map<String, Long> mWatchedTimeMap;

    WatchedTimeManager() {
        mGson = new Gson();
        mWatchedTimeMap = new HashMap<>();
        ensureData();
    }

    public void setOrUpdateWatchedTime(Recording recording, long watchedTime) {

        boolean shouldSave = false;

        // Zero or negative times are dropped here, which also keeps the division below from
        // dividing by zero.
        if (watchedTime > 0) {
            // Integer division runs before the multiply by 100. Duration 60 with watchedTime 30000
            // gives 60000/30000=2, then 200, so the time is stored; watchedTime 70000 gives 0 and
            // is skipped.
            long durationRatio = recording.getDuration() * 1000 / watchedTime * 100L;
            if (durationRatio > 1) {
                mWatchedTimeMap.put(recording.getId(), watchedTime);
                shouldSave = true;
            }
        }

        if (shouldSave) {
            save();
        }
    }

    public Map<String, Long> getWatchedTimeMap() {
        return mWatchedTimeMap;
    }

    private void ensureData() {
        if (mWatchedTimeMap == null || mWatchedTimeMap.isEmpty()) {
            String timersString = getPreferences().getString(PREF_WATCHED_TIME_KEY, null);
            if (!TextUtils.isEmpty(timersString)) {
                Type type = new TypeToken<Map<String, Long>>() {
                }.getType();
                mWatchedTimeMap = mGson.fromJson(timersString, type);
            }
        }
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        Type type = new TypeToken<Map<String, Long>>() {
        }.getType();
        editor.putString(PREF_WATCHED_TIME_KEY, mGson.toJson(mWatchedTimeMap, type));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // The constructor reads preferences through here, so CoreManager must already supply an
        // application context when INSTANCE is first touched; mode 0 is Context.MODE_PRIVATE.
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, 0);
    }
}
