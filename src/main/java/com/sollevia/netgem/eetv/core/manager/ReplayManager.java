/*
 * Holds catch-up replay lists, start-over replays and catch-up configuration in an enum singleton.
 * Only the CatchupInformation is saved, as Gson JSON in private SharedPreferences; the replay
 * lists live in memory only. setReplays swaps in new lists, sends a box-recording broadcast and
 * notifies observers. The mIsSavingConfig flag, set around saveConfig, makes setCatchupInformation
 * skip saving while it is raised.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.model.CatchupInformation;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ReplayManager {

    INSTANCE;

    /**
     * 3 h is 3 × 60 × 60 = 10800, so the value is in seconds.
     */
    private static final int LAST_CHANCE_VALUE = 3 * 60 * 60; // 3 h
    private static final String PREF_CONFIG_FILENAME = "ReplaysConfigManager.dat";
    private static final String PREF_CATCHUP_INFO_KEY = "PREF_CATCHUP_INFO_KEY";
    /**
     * Only stored and read here; setActivated returns the manager so calls can be chained.
     */
    private volatile boolean mIsActivated;

    public class ReplayObservable extends Observable {
        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }

    // Set while the config is being saved, so setCatchupInformation doesn't save it again.
    private boolean mIsSavingConfig;
    private Gson mGson = new Gson();
    /**
     * Start as CopyOnWriteArrayList, but clear and setReplays replace them with ArrayLists or
     * whatever list the caller passes.
     */
    private volatile List<Recording> mReplays = new CopyOnWriteArrayList<>();
    private volatile List<Recording> mStartOverReplays = new CopyOnWriteArrayList<>();
    private volatile List<Recording> mUniqueReplays = new CopyOnWriteArrayList<>();
    private volatile CatchupInformation mCatchupInformation = new CatchupInformation();
    private volatile ReplayObservable mReplayObservable = new ReplayObservable();

    public synchronized void setSavingConfig(boolean savingConfig) {
        this.mIsSavingConfig = savingConfig;
    }

    public ReplayObservable getReplayObservable() {
        return mReplayObservable;
    }

    public boolean isActivated() {
        return mIsActivated;
    }

    public ReplayManager setActivated(boolean isActiviated) {
        this.mIsActivated = isActiviated;
        return this;
    }

    /**
     * Setting mCatchupInformation to null makes the next getCatchupInformation reload it from
     * preferences; start-over replays are not reset.
     */
    public void clear() {
        mReplays = new ArrayList<>(0);
        mUniqueReplays = new ArrayList<>(0);
        mCatchupInformation = null;
    }

    /**
     * Synchronization guards only the read of the reference; the live list itself comes back.
     */
    public synchronized List<Recording> getReplays() {
        return mReplays;
    }

    public synchronized List<Recording> getUniqueReplays() {
        return mUniqueReplays;
    }

    public synchronized List<Recording> getStartOverReplays() {
        return mStartOverReplays;
    }

    /**
     * Leaves the start-over list unchanged; null or empty archives are ignored, with no broadcast
     * or notification.
     */
    public void setReplays(List<Recording> archives, List<Recording> uniqueArchives) {
        if (archives != null && !archives.isEmpty()) {
            mReplays = archives;
            mUniqueReplays = uniqueArchives;

            BroadcastHelper.sendBoxRecordingUpdated(CoreManager.getInstance().getApplicationContext(), false);

            mReplayObservable.setChanged();
            mReplayObservable.notifyObservers();
        }
    }

    public void setReplays(List<Recording> archives, List<Recording> uniqueArchives, List<Recording> startOverArchives) {
        if (archives != null && !archives.isEmpty()) {
            mReplays = archives;
            mUniqueReplays = uniqueArchives;
            mStartOverReplays = startOverArchives;

            BroadcastHelper.sendBoxRecordingUpdated(CoreManager.getInstance().getApplicationContext(), false);

            mReplayObservable.setChanged();
            mReplayObservable.notifyObservers();
        }
    }

    /**
     * Returns null after clear if nothing was ever saved.
     */
    public CatchupInformation getCatchupInformation() {
        ensureConfigData();
        return mCatchupInformation;
    }

    public void setCatchupInformation(CatchupInformation catchupInformation) {
        mCatchupInformation = catchupInformation;
        // Because setSavingConfig is public, callers can raise the flag to update the value in
        // memory without writing it.
        if (!mIsSavingConfig) {
            saveConfig();
        }
    }

    public long getLastChanceValue() {
        return LAST_CHANCE_VALUE;
    }

    /**
     * The flag is raised for the duration of the write; apply persists asynchronously after the
     * in-memory preferences update.
     */
    private synchronized void saveConfig() {
        setSavingConfig(true);
        SharedPreferences.Editor editor = getConfigPreferences().edit();
        editor.putString(PREF_CATCHUP_INFO_KEY, mGson.toJson(mCatchupInformation, new TypeToken<CatchupInformation>() {
        }.getType()));
        editor.apply();
        setSavingConfig(false);
    }

    private SharedPreferences getConfigPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_CONFIG_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Reloads only when null, so until clear runs, the initial empty CatchupInformation is used
     * instead of saved data.
     */
    private void ensureConfigData() {
        if (mCatchupInformation == null) {
            String dataString = getConfigPreferences().getString(PREF_CATCHUP_INFO_KEY, null);
            if (!TextUtils.isEmpty(dataString)) {
                mCatchupInformation = mGson.fromJson(dataString, new TypeToken<CatchupInformation>() {
                }.getType());
            }
        }
    }
}
