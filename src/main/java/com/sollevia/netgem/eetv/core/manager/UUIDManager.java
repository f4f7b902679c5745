/*
 * Singleton that holds one UUID per install. init reads the saved string from the shared
 * preferences file and parses it, or on first run makes a random one and stores it. init must run
 * before getDeviceUuid is useful.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;

import java.util.UUID;

/**
 * One random id per install, made on the first init and kept in the app preferences.
 */
public class UUIDManager {

    private static final String PREFS_DEVICE_UUID = "PREFS_DEVICE_UUID";

    private static UUIDManager ourInstance = new UUIDManager();

    private UUID mDeviceUuid;

    public static UUIDManager getInstance() {
        return ourInstance;
    }

    private UUIDManager() {
    }

    public synchronized void init(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PreferencesHelper.PREFS_FILE, Context.MODE_PRIVATE);
        String saved = pref.getString(PREFS_DEVICE_UUID, null);
        if (saved != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a UUID;
            // nothing here catches it.
            mDeviceUuid = UUID.fromString(saved);
        } else {
            mDeviceUuid = UUID.randomUUID();
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a later init in the same process reads this value back.
            pref.edit().putString(PREFS_DEVICE_UUID, mDeviceUuid.toString()).apply();
        }
    }

    /**
     * Null until init has run.
     */
    public UUID getDeviceUuid() {
        return mDeviceUuid;
    }
}
