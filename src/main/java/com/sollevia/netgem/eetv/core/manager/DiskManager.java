/*
 * Keeps one DiskInformation object in memory and stores it as Gson JSON under a single key in a
 * private SharedPreferences file. setDiskInformations replaces the cached object and writes it
 * out. clear drops the cached object so that the next getDiskInformations call reads it back from
 * storage.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.model.DiskInformation;

public enum DiskManager {
    INSTANCE;

    private static final String PREF_DISK_INFO_KEY = "PREF_DISK_INFO_KEY";
    private static final String PREF_FILENAME = "DiskManager.dat";

    private Gson mGson = new Gson();
    /**
     * Starts non-null, so the constructor's ensureData reads nothing; storage is read only after
     * clear() has set this to null, and if nothing was stored the getter then returns null.
     */
    private volatile DiskInformation mDiskInformation = new DiskInformation();

    DiskManager() {
        ensureData();
    }

    public void clear() {
        mDiskInformation = null;
    }

    public DiskInformation getDiskInformations() {
        ensureData();
        return mDiskInformation;
    }

    public void setDiskInformations(DiskInformation diskInformations) {
        // A null argument is ignored, leaving both the cached value and the stored copy unchanged.
        if (diskInformations != null) {
            mDiskInformation = diskInformations;
            save();
        }
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_DISK_INFO_KEY, mGson.toJson(mDiskInformation, new TypeToken<DiskInformation>() {
        }.getType()));
        // apply() updates the in-memory preferences at once and writes the file in the background.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    private void ensureData() {
        if (mDiskInformation == null) {
            String dataString = getPreferences().getString(PREF_DISK_INFO_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mDiskInformation = mGson.fromJson(dataString, new TypeToken<DiskInformation>() {
                }.getType());
            }
        }
    }

}
