/*
 * Holds a list of blacklisted strings, set from comma-separated text and saved as JSON in its own
 * private preferences file. getBlackList reloads from that file only while the in-memory list is
 * empty. It returns the live list rather than a copy.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum BlackListManager {
    INSTANCE;

    private static final String PREF_FILENAME = "BlackListManager.dat";

    private static final String PREF_BLACKLIST_KEY = "PREF_BLACKLIST_KEY";

    private List<String> mBlackList = new ArrayList<>();


    public List<String> getBlackList() {
        ensureData();
        return mBlackList;
    }

    public void setBlackList(String info){
       if (info != null){
           // Blank entries in the middle are kept and trailing ones are dropped, so "a,,b," gives
           // ["a", "", "b"]. A null argument leaves both the list and the stored value unchanged.
           String[] blackList = info.split(",");
           mBlackList = new ArrayList<String>(Arrays.asList(blackList));
           save();
       }
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        Gson gson = new Gson();
        editor.putString(PREF_BLACKLIST_KEY, gson.toJson(mBlackList, new TypeToken<List<String>>(){}.getType()));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    private void ensureData() {
        if (mBlackList == null || mBlackList.isEmpty()) {
            String blackListString = getPreferences().getString(PREF_BLACKLIST_KEY, null);
            if (!TextUtils.isEmpty(blackListString)) {
                Gson gson = new Gson();
                mBlackList = gson.fromJson(blackListString, new TypeToken<List<String>>(){}.getType());
            }
        }
    }
}
