/*
 * Keeps the user's recordings in an enum singleton and saves three things as Gson JSON in a
 * private SharedPreferences file: the full list, the unique list and a set of per-program keys.
 * Each getter first calls ensureData, which reloads any field that is null or empty from the saved
 * JSON, so an emptied list falls back to the last saved state. setRecordings replaces both lists,
 * rebuilds the key set, saves, sends two broadcasts and then notifies observers.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * Manager of user's recordings.
 */
public enum RecordingsManager {

    INSTANCE;

    /**
     * Overriding setChanged in this package lets the manager call it, and Observable only delivers
     * notifyObservers after setChanged.
     */
    public class RecordingsObservable extends Observable {

        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }

    }

    private static final String PREF_RECORDINGS_KEY = "PREF_RECORDINGS_KEY";
    private static final String PREF_UNIQUE_RECORDINGS_KEY = "PREF_UNIQUE_RECORDINGS_KEY";
    private static final String PREF_RECORDED_PROGRAM_IDS_KEY = "PREF_RECORDED_PROGRAM_IDS_KEY";
    private static final String PREF_FILENAME = "RecordingsManager.dat";

    /**
     * The fields are volatile because whole lists are swapped in, not edited in place, so readers
     * on other threads see the new reference.
     */
    private volatile List<Recording> mRecordings = new ArrayList<>();
    private volatile List<Recording> mUniqueRecordings = new ArrayList<>();
    /**
     * Starts null and is set only by fillRecordedProgramIds or by loading the saved set.
     */
    private volatile Set<String> mRecordedProgramIds;
    private volatile RecordingsObservable mRecordingsObservable = new RecordingsObservable();

    /**
     * Runs on first use of INSTANCE, so the CoreManager application context must already be
     * available at that point.
     */
    RecordingsManager() {
        ensureData();
    }

    /**
     * Only the two list references are reset; the key set and the saved preferences stay, so the
     * next getter reloads the saved lists.
     */
    public void clear() {
        mRecordings = new ArrayList<>(0);
        mUniqueRecordings = new ArrayList<>(0);
        mRecordings.clear();
    }

    /**
     * Returns the live list, not a copy, so index-based removeProgram calls refer to the same list
     * the caller sees.
     */
    public List<Recording> getRecordings() {
        ensureData();
        return mRecordings;
    }

    public List<Recording> getUniqueRecordings() {
        ensureData();
        return mUniqueRecordings;
    }

    public Set<String> getRecordedProgramIds() {
        ensureData();
        return mRecordedProgramIds;
    }

    public RecordingsObservable getRecordingsObservable() {
        return mRecordingsObservable;
    }

    public void setRecordings(final List<Recording> recordings, final List<Recording> uniqueRecordings) {
        // A null or empty recordings list is ignored entirely, so this method can never clear the
        // data; uniqueRecordings is stored as given, even if null.
        if (recordings != null && !recordings.isEmpty()) {
            mRecordings = recordings;
            mUniqueRecordings = uniqueRecordings;

            // Keys are rebuilt before save so that the saved set matches the saved list.
            fillRecordedProgramIds();
            save();

            BroadcastHelper.sendBoxRecordingUpdated(CoreManager.getInstance().getApplicationContext(), false);
            BroadcastHelper.sendTimersUpdated(CoreManager.getInstance().getApplicationContext(), false);
            mRecordingsObservable.setChanged();
            mRecordingsObservable.notifyObservers();
        }
    }

    /**
     * Each key joins the wrapped program's id, channel id, channel zap and start time as one
     * string with no separator; a recording whose fields throw, for example through a null wrapped
     * program, is logged and gets no key.
     */
    private void fillRecordedProgramIds() {
        mRecordedProgramIds = new HashSet<>(mRecordings.size());
        for (Recording recording : mRecordings) {
            try {
                mRecordedProgramIds.add(recording.getWrappedProgram().getId() + recording.getWrappedProgram().getChannelId()
                        + recording.getWrappedProgram().getChannelZap() + recording.getWrappedProgram().getStartTime());
            } catch (Exception e) {
                CoreLogger.error(e);
            }
        }
    }

    /**
     * An index outside the list throws from List.remove; false comes back only when the stored
     * element was null. The unique list is left as it is, and no broadcast or observer
     * notification is sent.
     */
    public boolean removeProgram(int index) {
        Recording wrappedProgram = mRecordings.remove(index);
        if (wrappedProgram != null) {
            fillRecordedProgramIds();
            save();
            return true;
        }
        return false;
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_RECORDINGS_KEY, new Gson().toJson(mRecordings, new TypeToken<List<Recording>>() {
        }.getType()));
        editor.putString(PREF_UNIQUE_RECORDINGS_KEY, new Gson().toJson(mUniqueRecordings, new TypeToken<List<Recording>>() {
        }.getType()));
        editor.putString(PREF_RECORDED_PROGRAM_IDS_KEY, new Gson().toJson(mRecordedProgramIds, new TypeToken<Set<String>>() {
        }.getType()));
        // apply writes to disk asynchronously, while the in-memory preferences see the new values
        // at once.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Each of the three fields is checked and reloaded on its own, so one can come from disk while
     * the others keep their in-memory values.
     */
    private void ensureData() {
        if (mRecordings == null || mRecordings.isEmpty()) {
            String dataString = getPreferences().getString(PREF_RECORDINGS_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mRecordings = new Gson().fromJson(dataString, new TypeToken<List<Recording>>() {
                }.getType());
            }
        }

        if (mUniqueRecordings == null || mUniqueRecordings.isEmpty()) {
            String dataString = getPreferences().getString(PREF_UNIQUE_RECORDINGS_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mUniqueRecordings = new Gson().fromJson(dataString, new TypeToken<List<Recording>>() {
                }.getType());
            }
        }

        if (mRecordedProgramIds == null || mRecordedProgramIds.isEmpty()) {
            String dataString = getPreferences().getString(PREF_RECORDED_PROGRAM_IDS_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mRecordedProgramIds = new Gson().fromJson(dataString, new TypeToken<Set<String>>() {
                }.getType());
            }
        }
    }
}
