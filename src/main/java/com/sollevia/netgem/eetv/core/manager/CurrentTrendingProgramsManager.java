/*
 * Keeps a map from channel Twitter id to that channel's trending event. Callers use it to decide
 * whether programs, or lists of grid items, are trending on Twitter. A Handler loop asks
 * UpdateManager to refresh trending programs once a minute. The new map arrives through
 * setTrendingEventsMap, and save() writes it as JSON to private SharedPreferences. Readers call
 * ensureData, which reloads the map from storage when it is missing or empty. A program counts as
 * trending when its time interval overlaps the event stored for its channel.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentTrendingProgramsManager {
    /**
     * Message code that performs a refresh and schedules the next one.
     */
    private static final int HANDLER_MSG_REFRESH = 0;
    /**
     * Message code that only works out how long to wait before the first refresh after start().
     */
    private static final int HANDLER_MSG_SET_TIME = 1;
    /**
     * Refresh period: one minute.
     */
    private static final int REFRESH_TIME_IN_MILLIS = 60000;
    private static CurrentTrendingProgramsManager ourInstance = new CurrentTrendingProgramsManager();
    private static final String PREF_FILENAME = "CurrentTrendingProgramsManager.dat",
            PREF_TRENDING_EVENTS_MAP = "PREF_TRENDING_EVENTS_MAP";

    /**
     * Marked volatile so that a map replaced on one thread is seen by readers on others. The map
     * is replaced as a whole, never changed in place here.
     */
    private volatile HashMap<String, TrendingEvent> mTrendingEventsMap;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MSG_REFRESH:

                    UpdateManager.getInstance().updateTrendingPrograms();
                    // The time is stamped after the update request, and the next refresh comes a
                    // full period later.
                    mLastUpdateTime = DateHelper.getServerTimeMillis();
                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
                    break;
                // Keeps the one-minute spacing across stop/start. Example: last refresh 20000 ms
                // ago gives a delay of 60000 - 20000 = 40000 ms.
                case HANDLER_MSG_SET_TIME:
                    long delay = 0;
                    // mLastUpdateTime starts at 0, so on the first start the elapsed time is the
                    // whole server time, the delay goes negative and is clamped to 0 below, giving
                    // an immediate refresh.
                    if (mLastUpdateTime > -1) {
                        delay = REFRESH_TIME_IN_MILLIS
                                - (DateHelper.getServerTimeMillis() - mLastUpdateTime);
                    }
                    if (delay < 0) {
                        delay=0;
                    }
                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, delay);
                    break;
            }
            return true;
        }
    };

    private Handler mHandler;

    private Gson mGson = new Gson();
    /**
     * The singleton keeps this value after stop(), which is what lets the next start() wait out
     * only the rest of the period.
     */
    private long mLastUpdateTime;

    public static CurrentTrendingProgramsManager getInstance() {
        return ourInstance;
    }

    private CurrentTrendingProgramsManager() {
    }

    /**
     * Only creates a handler when none exists. A second start() without stop() does nothing.
     */
    public void start() {
        if (mHandler == null)
        {
            mHandler = new Handler(mHandlerCallback);
            mHandler.sendEmptyMessage(HANDLER_MSG_SET_TIME);
        }

    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public HashMap<String, TrendingEvent> getTrendingEventsMap() {
        ensureData();
        return mTrendingEventsMap;
    }

    /**
     * Short-circuits on a null or empty list, or an empty map, before scanning the items.
     */
    public boolean hasTrendingGridItem(List<? extends GridItem> programWrappers) {
        return programWrappers != null && !programWrappers.isEmpty() && hasTrendingPrograms()
                && hasTrendingPrograms(programWrappers);
    }

    private boolean hasTrendingPrograms() {
        ensureData();
        return mTrendingEventsMap != null && !mTrendingEventsMap.isEmpty();
    }

    /**
     * Works in two passes: first it keeps only programs whose channel has an event, then it checks
     * those programs for a time overlap and stops at the first hit.
     */
    public boolean hasTrendingPrograms(List<? extends GridItem> gridItems) {
        boolean rep=false;

        if (gridItems == null || gridItems.isEmpty()) {
            rep=false;
        }
        else if (!hasTrendingPrograms()) {
            rep=false;
        }
        else {
            // filter to keep only the programs of channels in trendingEvents to avoid unnecessary loops
            ArrayList<Program> programsTrendingChannels = new ArrayList<Program>();
            for (int i=0; i<gridItems.size(); i++) {
                Program program = gridItems.get(i).getWrappedProgram();
                if (program != null) {
                    String channelTwitterId = program.getChannelTwitterId();
                    // A program whose channel has no entry in the map cannot be trending, so it is
                    // dropped before the overlap check.
                    if (mTrendingEventsMap.keySet().contains(channelTwitterId)){
                        programsTrendingChannels.add(program);
                    }
                }
            }
            if (programsTrendingChannels.isEmpty()) {
                rep=false;
            }
            else {
                for (int i=0; i<programsTrendingChannels.size(); i++) {
                    if (isTrending(programsTrendingChannels.get(i))) {
                        rep=true;
                        break;
                    }
                }
            }
        }
        return rep;
    }
    /**
     * Does not persist the map. save() must be called separately for it to survive a reload.
     */
    public void setTrendingEventsMap(HashMap<String, TrendingEvent> trendingEventsMap) {
        mTrendingEventsMap = trendingEventsMap;
    }

    /**
     * Each channel has at most one event, so the result is that event when the two intervals
     * overlap by more than zero, and null otherwise.
     */
    public TrendingEvent getTrendingEventForProgram(Program program) {
        ensureData();
        TrendingEvent rep=null;

        if (mTrendingEventsMap != null && program != null) {
            long startTimeProgram = program.getStartTime().getTime();
            long endTimeProgram = program.getEndTime().getTime();

            long overlap=0;
            long overlapTmp=0;

            String channelTwitterId = program.getChannelTwitterId();
            if (channelTwitterId != null)
            {
                TrendingEvent trendingEvent = mTrendingEventsMap.get(channelTwitterId);
                if (trendingEvent != null)
                {
                    long startTimeEvent = trendingEvent.getStartTime().getTime();
                    long endTimeEvent = trendingEvent.getEndTime().getTime();

                    // length of the overlap between the program and the event intervals
                    if (startTimeProgram<= startTimeEvent) {
                        if (endTimeProgram> startTimeEvent) {
                            overlapTmp = Math.min(endTimeProgram,endTimeEvent) - Math.max(startTimeProgram,startTimeEvent);
                        }
                    }
                    else {
                        if (startTimeProgram < endTimeEvent) {
                            overlapTmp = Math.min(endTimeProgram,endTimeEvent) - Math.max(startTimeProgram,startTimeEvent);
                        }
                    }
                    if (overlapTmp>overlap) {
                        overlap=overlapTmp;
                        rep=trendingEvent;
                    }
                }
            }
        }
        return rep;
    }

    public boolean isTrending(Program program) {
        return getTrendingEventForProgram(program) != null;
    }

    /**
     * A program is flagged when any trending program in the current search has exactly the same
     * name, even on another channel or at another time.
     */
    public boolean shouldDisplayTwitterFlag(Program program, List<GridItem> currentSearch){
        boolean rep=false;

        for (int i=0; i<currentSearch.size(); i++) {
            GridItem item = currentSearch.get(i);
            Program programCurrentSearch = item.getWrappedProgram();
            if (isTrending(programCurrentSearch)) {
                if (program.getName().equals(programCurrentSearch.getName())) {
                    rep=true;
                    break;
                }
            }
        }
        return rep;
    }

    /**
     * Ensure that the data is in sync with data persisted in the storage
     */
    public void ensureData() {
        // The map is read from storage only when it is missing or empty, so a non-empty map in
        // memory always wins over the stored copy.
        if (mTrendingEventsMap == null || mTrendingEventsMap.isEmpty()) {
            SharedPreferences preferences = getPreferences();
            String trendingEventsString = preferences.getString(PREF_TRENDING_EVENTS_MAP, null);
            if (!TextUtils.isEmpty(trendingEventsString)) {
                mTrendingEventsMap = mGson.fromJson(trendingEventsString,
                        new TypeToken<HashMap<String, TrendingEvent>>() {}.getType());
            }
        }
    }

    public void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // The map is written under a Map type token and read back as a HashMap in ensureData.
        // apply() commits asynchronously.
        editor.putString(PREF_TRENDING_EVENTS_MAP, mGson.toJson(mTrendingEventsMap, new TypeToken<Map<String, TrendingEvent>>(){}.getType()));
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }
}
