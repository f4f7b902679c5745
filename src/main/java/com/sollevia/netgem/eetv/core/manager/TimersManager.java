/*
 * Keeps a single in-process store of recording timers, of timers the user asked to create or
 * delete that are not yet confirmed, and of per-series recording instances, all persisted as JSON
 * in a private SharedPreferences file. Several accessors first call ensureData, which reloads any
 * collection that is null or empty from its last saved JSON. setTimers replaces the timer list,
 * rebuilds series instances depending on whether the box is in or out of home, drops confirmed or
 * expired pending timers, saves, and notifies TimerObservable observers when the list's JSON
 * changed. Building INSTANCE reads preferences through CoreManager, so its application context
 * must exist before first use.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.model.Instance;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Props;
import com.sollevia.netgem.eetv.core.model.Timer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * This manager stores Timers locally.
 * It also stores all the pending timers.
 */
public enum TimersManager {

    INSTANCE;

    private static final String PREF_FILENAME            = "TimersManager.dat";
    private static final String PREF_TIMERS_KEY          = "PREF_TIMERS_KEY";
    private static final String PREF_PENDING_TIMERS_KEY  = "PREF_PENDING_TIMERS_KEY";
    private static final String PREF_SERIES_TIMERS_KEY   = "PREF_SERIES_TIMERS_KEY";

    /**
     * Age limit for a pending timer, compared against server time in isTooOld.
     */
    private static final long PENDING_TIMER_TOO_OLD_DELAY = 300 * 1_000; // 5 min in ms

    private Gson mGson = new Gson();
    private volatile List<Timer>              mTimers               = new ArrayList<>();
    /**
     * Keyed only by programId and channelZap, so it holds at most one pending action per program
     * and channel.
     */
    private volatile Set<PendingTimer>        mPendingTimersProgramIds   = new HashSet<>();
    /**
     * Maps a series key to its recording instances: the timer id when in home, the series timer id
     * as a string when out of home.
     */
    private volatile Map<String,List<Instance>> mSeriesTimersInstances   = new HashMap<>();

    /**
     * Observers are told only when setTimers receives a list whose JSON differs from the stored
     * one.
     */
    private volatile TimerObservable mTimerObservable = new TimerObservable();

    /**
     * Loads saved state as soon as the enum constant is created, which needs CoreManager's context
     * to be available.
     */
    TimersManager() {
        ensureData();
    }

    public TimerObservable getTimerObservable() {
        return mTimerObservable;
    }

    /**
     * Used to initiate and update the manager timers.
     * @param timers the timers to store
     */
    public synchronized void setTimers(List<Timer> timers) {
        // A null list is ignored entirely: nothing is saved, cleaned or notified. Change detection
        // compares serialized JSON, so an empty stored list "[]" against any non-empty list counts
        // as a change, and a null stored list never does.
        if (timers != null) {

            // check if Timers change
            boolean hasTimersChanged = (mTimers != null) && !mGson.toJson(mTimers).equals(mGson.toJson(timers));

            // In home the given list becomes the stored list itself, and only timers with a
            // non-empty instance list update the series map; existing map entries for other ids
            // are kept.
            if (BoxHelper.isInHome()) {
                mTimers = timers;
                for (Timer timer : mTimers) {
                    if (timer.getConfig().getInstanceList() != null && !timer.getConfig().getInstanceList().isEmpty()) {
                        mSeriesTimersInstances.put(timer.getId(), timer.getConfig().getInstanceList());
                    }
                }
            } else if (BoxHelper.isOutOfHome()) {
                // Out of home the series map is rebuilt from scratch, grouping one synthesized
                // Instance per timer under its series timer id.
                mTimers.clear();
                mSeriesTimersInstances.clear();

                for (Timer timer : timers) {
                    // Timers sharing a series timer id end up in the same list, in input order.
                    String id = String.valueOf(timer.getSeriesTimerId());
                    mTimers.add(timer);

                    if (!TextUtils.isEmpty(id) && !mSeriesTimersInstances.containsKey(id)) {
                        mSeriesTimersInstances.put(id, new ArrayList<>());
                    }

                    // The instance copies the timer's start and end times; skip flag and program
                    // ids come only from the first OOH event, when present.
                    Instance instance = new Instance();
                    instance.setStartTime(timer.getStartTime());
                    instance.setEndTime(timer.getEndTime());

                    if (timer.getConfig() != null && timer.getConfig().getOOHEvents() != null && !timer.getConfig().getOOHEvents().isEmpty()) {
                        Program program = timer.getConfig().getOOHEvents().get(0);
                        if (program != null) {
                            instance.setSkip(program.isSkipped());
                            Props prop = new Props();
                            prop.setProgId(program.getId());
                            prop.setProgramCRID(program.getProgramCRID());
                            instance.setProps(prop);
                        }
                    }

                    // The lookup always finds the list created above unless the id was empty.
                    List<Instance> instances = mSeriesTimersInstances.get(id);

                    if (instances != null) {
                        instances.add(instance);
                    }
                }
            }

            // Runs even when the box is neither in nor out of home, so stale pending timers still
            // expire and state is saved. Saved first: the cleaning reads the timers back, and an
            // emptied list would otherwise be reloaded from the previous save.
            save();
            cleanPendingTimers();
            save();

            // Fired after saving, so observers that read back the timers see the persisted state.
            if (hasTimersChanged) {
                mTimerObservable.setChanged();
                mTimerObservable.notifyObservers();
            }
        }
    }

    /**
     * Linear scan returning the first timer with a matching id, or null; it does not reload saved
     * data first.
     */
    public Timer getTimer(String timerId) {
        Timer timerFound = null;
        for (Timer timer : mTimers) {
            if (timer.getId().equals(timerId)) {
                timerFound = timer;
                break;
            }
        }
        return timerFound;
    }

    public Map<String,List<Instance>> getSeriesTimers() {
        // Returns the live map, not a copy, so callers see later rebuilds and their changes affect
        // what is saved.
        return mSeriesTimersInstances;
    }

    public synchronized List<Timer> getTimers() {
        return getTimers(false);
    }

    /**
     * Passing true skips the reload from preferences, returning whatever is in memory even if
     * empty.
     */
    public List<Timer> getTimers(boolean bypassEnsureData) {
        if (!bypassEnsureData) {
            ensureData();
        }
        return mTimers;
    }

    public synchronized void addPendingTimer(Program program, boolean isSeries, PendingTimer.ActionType type) {
        ensureData();
        // HashSet.add leaves an existing equal entry in place, so re-adding the same program and
        // channel keeps the original creation date and action type.
        mPendingTimersProgramIds.add(new PendingTimer(program.getId(), program.getChannelZap(), DateHelper.getServerTimeMillis(), isSeries, type));
        BroadcastHelper.sendPendingTimersUpdated(CoreManager.getInstance().getApplicationContext());
        save();
    }

    public synchronized void removePendingTimer(Program program) {
        ensureData();
        // The probe only needs programId and channelZap, since equality ignores the other fields.
        mPendingTimersProgramIds.remove(new PendingTimer(program.getId(), program.getChannelZap(), 0, false, null));
        BroadcastHelper.sendPendingTimersUpdated(CoreManager.getInstance().getApplicationContext());
        save();
    }

    /* ************************* Pending Timer Management ************************** */

    public Set<PendingTimer> getPendingTimersProgramIds() {
        ensureData();
        return mPendingTimersProgramIds;
    }

    // Remove pending Timers that have been validated by an "official" Timer or removes pending timer that are too old
    // (so we don't create permanently unreleased ids in this set)
    private void cleanPendingTimers() {
        // Removals are collected first and applied after the loop so the set is not modified while
        // being iterated.
        Set<PendingTimer> pendingIdsToRemove = new HashSet<>();

        for (PendingTimer pendingTimer : mPendingTimersProgramIds) {

            if (pendingTimer.isTooOld()) {
                // If there are pending timers that are too old we remove them locally so it does not stay in this "pending purgatory" forever
                pendingIdsToRemove.add(pendingTimer);
            } else {
                // Else we check if we have received a "stable" timer that matche pending timer event
                // If we have matching timers then remove them from the pending timer list
                // Do that in a separate loop avoiding altering the searched collection
                Timer timer = TimersHelper.findTimer(pendingTimer.programId, pendingTimer.channelZap);
                // A CREATION is confirmed once a matching timer exists; a DELETION is confirmed
                // once no matching timer remains.
                boolean timerFound = timer != null;

                switch (pendingTimer.type) {
                    case CREATION:
                        if (timerFound) {
                            pendingIdsToRemove.add(pendingTimer);
                        }
                        break;
                    case DELETION:
                        if (!timerFound) {
                            pendingIdsToRemove.add(pendingTimer);
                        }
                        break;
                }
            }
        }

        // Saves and broadcasts only when something was actually removed.
        if (!pendingIdsToRemove.isEmpty()) {
            mPendingTimersProgramIds.removeAll(pendingIdsToRemove);
            BroadcastHelper.sendPendingTimersUpdated(CoreManager.getInstance().getApplicationContext());
            save();
        }
    }


    /* ************************* PersISTANCE ************************** */

    private synchronized void ensureData() {
        // Reloading only when empty means a collection emptied in memory comes back from the last
        // save unless saved in between.
        if (mTimers == null || mTimers.isEmpty()) {
            String pendingTimersString = getPreferences().getString(PREF_TIMERS_KEY, null);
            if (!TextUtils.isEmpty(pendingTimersString)) {
                Type type = new TypeToken<List<Timer>>() { }.getType();
                mTimers = mGson.fromJson(pendingTimersString, type);
            }
        }

        if (mPendingTimersProgramIds == null || mPendingTimersProgramIds.isEmpty()) {
            String pendingTimersString = getPreferences().getString(PREF_PENDING_TIMERS_KEY, null);
            if (!TextUtils.isEmpty(pendingTimersString)) {
                Type type = new TypeToken<Set<PendingTimer>>(){}.getType();
                mPendingTimersProgramIds = mGson.fromJson(pendingTimersString, type);
            }
        }

        if (mSeriesTimersInstances == null || mSeriesTimersInstances.isEmpty()) {
            String timersString = getPreferences().getString(PREF_SERIES_TIMERS_KEY, null);
            if (!TextUtils.isEmpty(timersString)) {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String,List<Instance>>>(){}.getType();
                mSeriesTimersInstances = gson.fromJson(timersString, type);
            }
        }
    }

    private synchronized void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        Type type = new TypeToken<List<Timer>>(){}.getType();
        // Serializes copies of the timer list and pending set; apply writes to disk
        // asynchronously.
        editor.putString(PREF_TIMERS_KEY, mGson.toJson(new ArrayList<>(mTimers), type));

        type = new TypeToken<Set<PendingTimer>>(){}.getType();
        editor.putString(PREF_PENDING_TIMERS_KEY, mGson.toJson(new HashSet<>(mPendingTimersProgramIds), type));

        Gson gson = new Gson();
        type = new TypeToken<Map<String,List<Instance>>>(){}.getType();
        editor.putString(PREF_SERIES_TIMERS_KEY, gson.toJson(mSeriesTimersInstances, type));

        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // Private preferences file, shared by all three keys.
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }


    /* ************************* Helpers & Models ************************** */

    public static class PendingTimer {
        public enum ActionType {
            CREATION,
            DELETION;
        }

        public String  programId;
        public int     channelZap;
        /**
         * Server time in milliseconds at creation, or 0 for lookup-only instances.
         */
        public long    creationDate;  // used to avoid keeping TimerPendind forever
        public boolean isSeries;
        public ActionType type;

        public PendingTimer(String programId, int channelZap, long creationDate, boolean isSeries, ActionType type) {
            this.programId = programId;
            this.channelZap = channelZap;
            this.creationDate = creationDate;
            this.isSeries = isSeries;
            this.type = type;
        }

        public boolean isTooOld() {
            // Example: created at 1,000,000 and checked at 1,300,001 gives 300,001, which is past
            // the 300,000 ms limit; exactly 300,000 is not yet too old.
            return DateHelper.getServerTimeMillis() - creationDate > PENDING_TIMER_TOO_OLD_DELAY;
        }

        @Override
        public boolean equals(Object other) {
            // Equality just relies on programId and channelZap
            return other == this
                    || !(other == null || getClass() != other.getClass())
                    && channelZap == ((PendingTimer) other).channelZap
                    && programId.equals(((PendingTimer) other).programId);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals so that set lookups agree with equality; programId
            // must be non-null because both methods dereference it.
            int result = programId.hashCode();
            result = 31 * result + channelZap;
            return result;
        }
    }

    /**
     * Observable.setChanged is protected in java.util, so this override makes it callable from
     * TimersManager before notifyObservers, which only notifies when the changed flag is set.
     */
    public class TimerObservable extends Observable {
        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }
}
