/*
 * Holds the user's reminders in an enum singleton and stores them as Gson JSON in a private
 * SharedPreferences file. getReminders reloads from that file whenever the in-memory list is null
 * or empty, unless the caller bypasses it, and setReminders replaces the list and saves it.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of user's reminders.
 */
public enum RemindersManager {

    INSTANCE;

    private static final String PREF_REMINDERS_KEY = "PREF_REMINDERS_KEY";
    private static final String PREF_FILENAME = "RemindersManager.dat";

    private Gson mGson;
    private List<Reminder> mReminders = new ArrayList<>();

    RemindersManager() {
        mGson = new Gson();
        ensureData();
    }

    /**
     * The list is kept by reference, so later changes made by callers, such as the sort in
     * ReminderAlarmsManager, alter this state but reach disk only on the next setReminders.
     */
    public void setReminders(List<Reminder> reminders) {
        mReminders = reminders;
        save();
    }

    public List<Reminder> getReminders() {
        return getReminders(false);
    }

    /**
     * With bypass true, the in-memory list comes back as it is, even if it is empty or null.
     */
    public List<Reminder> getReminders(boolean bypassEnsureData) {
        if (!bypassEnsureData)
            ensureData();
        return mReminders;
    }

    /**
     * Reloading happens only when the list is empty, so a non-empty in-memory list always wins
     * over saved data.
     */
    private void ensureData() {
        if (mReminders == null || mReminders.isEmpty()) {
            String dataString = getPreferences().getString(PREF_REMINDERS_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mReminders = mGson.fromJson(dataString, new TypeToken<List<Reminder>>() {
                }.getType());
            }
        }
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_REMINDERS_KEY, mGson.toJson(mReminders, new TypeToken<List<Reminder>>() {
        }.getType()));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }
}
