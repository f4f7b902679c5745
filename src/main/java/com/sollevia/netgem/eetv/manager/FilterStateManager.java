/*
 * Maps each hub's string name to its last filter and sort choice. Every getter and setter calls
 * ensureData first, so stored JSON is loaded before any read or write, and each setter then writes
 * both maps back through save.
 */
package com.sollevia.netgem.eetv.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-hub filter and sort choices, kept in memory and stored as JSON in the SharedPreferences file
 * "FilterState.dat". They are read from storage lazily on first get or set.
 */
public enum FilterStateManager {

    INSTANCE;

    private static final String PREF_FILENAME = "FilterState.dat";
    private static final String PREF_FILTERS_MAP = "PREF_FILTERS_MAP";
    private static final String PREF_SORT_MAP = "PREF_SORT_MAP";

    /**
     * getName gives the key used in both maps and in the stored JSON, so changing a string leaves
     * choices saved under the old one out of reach.
     */
    public enum HubName {
        LIVE("live"),
        RECORDING("recording"),
        SCHEDULED_RECORDING("scheduled_recording"),
        REPLAY("replay"),
        SEARCH("search"),
        MY_PROGRAMMES("my_programmes"),
        MY_CHANNELS("my_channels"),
        MY_PHOTOS("my_photos");

        private String mName;

        HubName(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * volatile because ensureData may swap in a map parsed by Gson; the maps themselves are plain
     * HashMaps with no locking.
     */
    private volatile Map<String, FilterType> filterStateMap = new HashMap<>();
    private volatile Map<String, SortType> sortStateMap = new HashMap<>();

    public FilterType getFilterState(HubName key) {
        ensureData();
        // Returns null when no filter was ever chosen for this hub.
        return this.filterStateMap.get(key.getName());
    }

    public void setFilterState(HubName key, FilterType filterState) {
        ensureData();
        // HIDDEN is never stored; choosing it records ALL for the hub.
        if (filterState != FilterType.HIDDEN) {
            this.filterStateMap.put(key.getName(), filterState);
        } else {
            this.filterStateMap.put(key.getName(), FilterType.ALL);
        }
        save();
    }

    public SortType getSortState(HubName key) {
        ensureData();
        return this.sortStateMap.get(key.getName());
    }

    public void setSortState(HubName key, SortType sortState) {
        ensureData();
        this.sortStateMap.put(key.getName(), sortState);
        save();
    }

    /**
     * Both maps are serialized on every save, whichever one changed; apply updates memory at once
     * and writes the file asynchronously.
     */
    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_FILTERS_MAP, new Gson().
                toJson(this.filterStateMap, new TypeToken<Map<String, FilterType>>() {
                }.getType()));
        editor.putString(PREF_SORT_MAP, new Gson().
                toJson(this.sortStateMap, new TypeToken<Map<String, SortType>>() {
                }.getType()));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * A map is read from storage only while it is null or empty, so once it holds an entry the
     * stored JSON is not read again. With no stored string the empty map stays, and the next call
     * reads storage again.
     */
    private void ensureData() {
        if (this.filterStateMap == null || this.filterStateMap.isEmpty()) {
            String dataString = getPreferences().getString(PREF_FILTERS_MAP, null);
            if (!TextUtils.isEmpty(dataString)) {
                this.filterStateMap = new Gson().
                        fromJson(dataString, new TypeToken<Map<String, FilterType>>() {
                        }.getType());
            }
        }

        if (this.sortStateMap == null || this.sortStateMap.isEmpty()) {
            String dataString = getPreferences().getString(PREF_SORT_MAP, null);
            if (!TextUtils.isEmpty(dataString)) {
                this.sortStateMap = new Gson().
                        fromJson(dataString, new TypeToken<Map<String, SortType>>() {
                        }.getType());
            }
        }
    }
}
