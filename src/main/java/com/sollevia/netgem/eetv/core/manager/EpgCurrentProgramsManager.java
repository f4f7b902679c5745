/*
 * Holds a channel-to-programs map, stored as JSON in SharedPreferences, and picks each channel's
 * live program from it. start() creates a Handler and sends SET_TIME, which schedules the first
 * REFRESH. Each REFRESH asks UpdateManager to update current programs and queues the next one a
 * minute later, as long as BoxHelper.isInHome() holds. setProgramsMap stores and saves the new
 * map, then one second later on the main thread records the update time, sends a broadcast and
 * notifies LiveObservable observers. Readers call ensureData first, which reloads the map from
 * storage whenever it is null or empty.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

public class EpgCurrentProgramsManager {

    /**
     * java.util.Observable.setChanged is protected; this subclass overrides it in this package so
     * the manager can mark a change before notifyObservers.
     */
    public class LiveObservable extends Observable {
        @Override
        synchronized protected void setChanged() {
            super.setChanged();
        }
    }

    private static EpgCurrentProgramsManager ourInstance = new EpgCurrentProgramsManager();

    private static final String PREF_FILENAME = "EpgCurrentProgramsManager.dat";
    private static final String PREF_PROGRAMS_MAP = "PREF_PROGRAMS_MAP";
    private static final int HANDLER_MSG_REFRESH = 0;
    private static final int HANDLER_MSG_SET_TIME = 1;
    private static final int REFRESH_TIME_IN_MILLIS = 1000 * 60;

    private volatile TreeMap<Channel, List<Program>> mProgramsMap;
    private Handler mHandler;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Outside home the message is consumed without queuing another REFRESH, so the loop
            // halts until stop() and start() recreate the handler.
            if (BoxHelper.isInHome()) {
                switch (msg.what) {
                    case HANDLER_MSG_REFRESH: {
                        UpdateManager.getInstance().updateCurrentPrograms();
                        mLastUpdateTime = DateHelper.getServerTimeMillis();
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
                        break;
                    }
                    case HANDLER_MSG_SET_TIME: {
                        long delay;                        // First refresh will come sooner than the following ones
                        // For example, a last update 20 s ago gives 60000 - 20000 = 40000 ms; with
                        // no update yet (-1) the refresh fires at once.
                        if (mLastUpdateTime > -1)
                            delay = REFRESH_TIME_IN_MILLIS - (DateHelper.getServerTimeMillis() - mLastUpdateTime);
                        else
                            delay = 0;
                        // A last update 90 s ago gives -30000, which is clamped to 0 so the
                        // refresh is sent immediately.
                        delay = delay < 0 ? 0 : delay;
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, delay);
                        break;
                    }
                }
            }
            return true;
        }
    };
    /**
     * Complex key serialization writes each Channel key as a full JSON object rather than its
     * string form, so the keys can be read back into a TreeMap.
     */
    private Gson mGson = new GsonBuilder().enableComplexMapKeySerialization().create();
    private volatile long mLastUpdateTime = -1;
    private volatile LiveObservable mLiveObservable = new LiveObservable();

    public static EpgCurrentProgramsManager getInstance() {
        return ourInstance;
    }

    private EpgCurrentProgramsManager() {
    }

    public boolean isCacheFresherThan(long refreshThreshold) {
        // With no update yet (-1) the difference is the whole server time, so this returns false;
        // with an update 30 s ago and a threshold of 60000 it returns true.
        return DateHelper.getServerTimeMillis() - mLastUpdateTime <= refreshThreshold;
    }

    public void start() {
        if (null == mHandler) {
            // A Handler built without a Looper binds to the calling thread's looper, so start()
            // must be called on a thread that has one; the null check makes repeated calls
            // harmless.
            mHandler = new Handler(mHandlerCallback);
            mHandler.sendEmptyMessage(HANDLER_MSG_SET_TIME);
        }
    }

    public void stop() {
        if (null != mHandler) {
            // Passing null removes every pending REFRESH and SET_TIME message; nulling the field
            // lets a later start() begin the cycle again.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public LiveObservable getLiveObservable() {
        return mLiveObservable;
    }

    public TreeMap<Channel, List<Program>> getProgramsMap() {
        ensureData();
        return mProgramsMap;
    }

    public void setProgramsMap(TreeMap<Channel, List<Program>> programsMap) {
        if (programsMap != null) {
            mProgramsMap = programsMap;
            save();
            // Runs on the main thread whatever thread called this, so the timestamp, broadcast and
            // observer notification all come one second after the map is saved.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLastUpdateTime = DateHelper.getServerTimeMillis();
                    BroadcastHelper.sendLiveProgramsUpdated(CoreManager.getInstance().getApplicationContext());
                    mLiveObservable.setChanged();
                    mLiveObservable.notifyObservers();
                }
            }, 1000L);
        }
    }

    public boolean hasLivePrograms() {
        return getProgramsMap() != null && !getProgramsMap().isEmpty();
    }

    /**
     * Walks channels in TreeMap key order and, for each, takes the live program or else the most
     * recently ended one. A program is added only if its channel zap resolves in ChannelsManager
     * to a visible channel. If the program list is null or yields no program, a placeholder for
     * the channel key is added only when the flag is set.
     */
    public List<Program> getLivePrograms(boolean addPlaceholderProgramIfNoLive) {
        ensureData();
        List<Program> livePrograms = new ArrayList<>();

        if (mProgramsMap != null) {
            for (Map.Entry<Channel, List<Program>> item : mProgramsMap.entrySet()) {
                if (item.getValue() != null) {
                    Program program = getCurrentProgram(item.getValue());

                    if (program == null) {
                        program = getCurrentOrNearestProgram(item.getValue());
                    }

                    if (program != null) {
                        Channel channel = ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap());
                        if ((channel != null) && !channel.isHidden()) {
                            livePrograms.add(program);
                        }
                    } else if (addPlaceholderProgramIfNoLive) {
                        livePrograms.add(ProgramHelper.createPlaceholderProgram(item.getKey()));
                    }
                } else if (addPlaceholderProgramIfNoLive) {
                    livePrograms.add(ProgramHelper.createPlaceholderProgram(item.getKey()));
                }
            }
        }

        return livePrograms;
    }

    public Program getLiveProgramForChannel(Channel channel) {
        ensureData();
        // Expects ensureData to leave a non-null map, since the map is dereferenced directly here.
        List<Program> programsForChannel = mProgramsMap.get(channel);

        if (programsForChannel == null || programsForChannel.isEmpty()) {
            programsForChannel = new ArrayList<>(1);
            programsForChannel.add(ProgramHelper.createPlaceholderProgram(channel));
        }

        // A placeholder-only list is returned by the single-placeholder rule in getCurrentProgram;
        // otherwise the result is null when nothing is live.
        return getCurrentProgram(programsForChannel);
    }

    private Program getCurrentProgram(List<Program> programs) {
        ensureData();
        // A list holding just one placeholder returns it without the isLive check used below.
        if (programs != null && programs.size() == 1 && ProgramHelper.isPlaceholderProgram(programs.get(0))) {
            return programs.get(0);
        }

        if (programs != null && !programs.isEmpty()) {
            for (Program program : programs) {
                if (ProgramHelper.isLive(program)) {
                    return program;
                }
            }
        }

        return null;
    }

    /**
     * Among non-future programs, chooses the one with the smallest now minus end time, that is the
     * latest end. A program ending 10 minutes ago beats one ending 30 minutes ago, and a
     * still-running one (negative delta) beats both. Returns null for an empty or all-future list.
     */
    private Program getCurrentOrNearestProgram(List<Program> programs) {
        ensureData();
        Program currentProgram = null;
        long now = DateHelper.getServerTimeMillis();
        long shortestTime = now;
        for (Program program : programs) {
            if (!ProgramHelper.isFuture(program)) {
                long delta = now - program.getEndTime().getTime();
                if (shortestTime > delta) {
                    shortestTime = delta;
                    currentProgram = program;
                }
            }
        }
        return currentProgram;
    }


    public void ensureData() {
        // An empty map also triggers a reload, so an empty in-memory map is replaced by whatever
        // is stored.
        if (mProgramsMap == null || mProgramsMap.isEmpty()) {
            String programsString = getPreferences().getString(PREF_PROGRAMS_MAP, null);

            if (!TextUtils.isEmpty(programsString)) {
                mProgramsMap = mGson.fromJson(programsString, new TypeToken<TreeMap<Channel, List<Program>>>() {
                }.getType());
            }
        }
    }

    /**
     * Writes the whole current map; apply() persists it asynchronously.
     */
    public void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_PROGRAMS_MAP, mGson.toJson(mProgramsMap, new TypeToken<TreeMap<Channel, List<Program>>>() {
        }.getType()));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

}
