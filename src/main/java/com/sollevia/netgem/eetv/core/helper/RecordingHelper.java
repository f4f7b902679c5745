/*
 * Static helpers that filter, group, weight and route recordings. feedManagers splits a fetched
 * list into regular, catch-up replay and start-over subsets. It reduces each subset to one newest
 * entry per series or name with convertIntoUniqueRecordings, then hands both lists to
 * RecordingsManager or ReplayManager. The other methods read state back from those managers and
 * from TimersManager, PrimeTimeManager and ReplayManager. Last-chance checks measure the time left
 * in the catch-up validity window, and last-night and prime-time checks compare programme times
 * with PrimeTimeManager windows. sortReplaysForHub uses those checks to weight each replay and
 * order the list. Most methods build new lists, but sortReplaysForHub edits and sorts its argument
 * in place, and filterOutHiddenRecordings returns the input itself when no channel is hidden.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.PrimeTimeManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class RecordingHelper {

    /**
     * Timer state string that getScheduledRecordings matches exactly, case-sensitive.
     */
    private static final String WAITING = "waiting";
    /**
     * Starting weight that every non-live replay gets in setReplayWeight before any bonus is
     * added.
     */
    private static final int EE_MULTIPLIER = 10;

    /**
     * Keeps input order; the three watched-state filters differ only in the state they keep, and
     * an empty input gives an empty list.
     */
    public static List<Recording> filterUnwatchedRecordings(List<Recording> recordings) {
        List<Recording> result = new ArrayList<>(recordings.size());
        for (Recording recording : recordings) {
            if (recording.getWatchedState() == Recording.WatchedState.UNWATCHED) {
                result.add(recording);
            }
        }
        return result;
    }

    public static List<Recording> filterPartWatchedRecordings(List<Recording> recordings) {
        List<Recording> result = new ArrayList<>(recordings.size());
        for (Recording recording : recordings) {
            if (recording.getWatchedState() == Recording.WatchedState.PART_WATCHED) {
                result.add(recording);
            }
        }
        return result;
    }

    public static List<Recording> filterWatchedRecordings(List<Recording> recordings) {
        List<Recording> result = new ArrayList<>(recordings.size());
        for (Recording recording : recordings) {
            if (recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                result.add(recording);
            }
        }
        return result;
    }

    /**
     * Builds placeholder recordings for timers still waiting, taking the name and original program
     * from the timer's config and flagging them as scheduled; each timer must have a non-null
     * state because equals is called on it.
     */
    public static List<Recording> getScheduledRecordings() {
        List<Recording> result = new ArrayList<>();
        for (Timer timer : TimersManager.INSTANCE.getTimers()) {
            if (timer.getState().equals(WAITING)) {
                Recording r = new Recording();
                r.setName(timer.getConfig().getProgram().getName());
                r.setStartTime(timer.getStartTime());
                r.setOriginalProgram(timer.getConfig().getProgram());
                r.setmIsScheduled(true);
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Keys each recording by its wrapped program's series id, else that program's name, else (with
     * no wrapped program) the recording's own name, and keeps the newest of each key. Example:
     * episodes of series S on Mon, Tue and Wed plus one film F give two entries, Wed's S episode
     * and F, newest first.
     */
    public static List<Recording> convertIntoUniqueRecordings(List<Recording> recordings) {
        List<Recording> uniqueRecordings = new ArrayList<Recording>();
        Map<String, List<Recording>> recordingsMap = new LinkedHashMap<String, List<Recording>>();
        for (Recording r : recordings) {
            String key = r.getName();
            // With a wrapped program present, the recording's own name is never used, so a program
            // with neither series id nor name yields an empty key and the recording is dropped
            // below.
            if (r.getWrappedProgram() != null) {
                if (r.getWrappedProgram().getSerieId() != null) {
                    key = r.getWrappedProgram().getSerieId();
                } else {
                    key = r.getWrappedProgram().getName();
                }
            }
            if (!TextUtils.isEmpty(key)) {
                if (!recordingsMap.containsKey(key)) {
                    recordingsMap.put(key, new ArrayList<Recording>());
                }
                // Groups are created only when a recording is added, so no list in the map is ever
                // empty and get(0) below is safe.
                recordingsMap.get(key).add(r);
            }
        }
        for (List<Recording> recordingsWithSameName : recordingsMap.values()) {
            Collections.sort(recordingsWithSameName, new Comparator<Recording>() {
                @Override
                public int compare(Recording lhs, Recording rhs) {
                    // Descending start time, so index 0 is the newest; a null start time would
                    // throw here.
                    return rhs.getStartTime().compareTo(lhs.getStartTime());
                }
            });
            uniqueRecordings.add(recordingsWithSameName.get(0));
        }
        // The final sort by start time overrides the map's first-seen order; Collections.sort is
        // stable, so equal start times keep that order.
        Collections.sort(uniqueRecordings, new Comparator<Recording>() {
            @Override
            public int compare(Recording lhs, Recording rhs) {
                return rhs.getStartTime().compareTo(lhs.getStartTime());
            }
        });
        return uniqueRecordings;
    }

    /**
     * Returns false for a program with no linked recordings; stops at the first watched one.
     */
    public static boolean hasWatchedPrograms(Program program) {
        List<Recording> recordings = ProgramHelper.getRecordingsFromProgram(program);
        for (Recording recording : recordings) {
            if (recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list when no catch-up information exists. Otherwise it computes seconds
     * left as appliedValidity minus seconds since the programme ended, and keeps a recording if
     * that is strictly between 0 and the last-chance value. Example: validity 604800 and end
     * 561600 s ago leave 43200, kept only if the last-chance value exceeds 43200.
     */
    public static List<Recording> filterbyLastChance(List<Recording> recordings) {
        List<Recording> result;
        if (ReplayManager.INSTANCE.getCatchupInformation() == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>(recordings.size());
            for (Recording recording : recordings) {
                // Milliseconds divided by 1000 so the elapsed time is in the same unit subtracted
                // from getAppliedValidity.
                long timeSinceEnd = (System.currentTimeMillis() - recording.getWrappedProgram().getEndTime().getTime()) / 1000;
                long value = 0;
                if (ReplayManager.INSTANCE.getCatchupInformation() != null){
                    value = ReplayManager.INSTANCE.getCatchupInformation().getAppliedValidity() - timeSinceEnd;
                }
                // Both bounds are exclusive: an expired window (0 or less) and a window exactly at
                // the threshold are both rejected.
                if (value > 0 && value < ReplayManager.INSTANCE.getLastChanceValue()) {
                    result.add(recording);
                }
            }
        }
        return result;
    }

    public static List<Recording> filterbyLastNight(List<Recording> recordings) {

        List<Recording> result = new ArrayList<>(recordings.size());

        for (Recording recording : recordings) {
            if (isLastNight(recording)) {
                result.add(recording);
            }
        }

        return result;
    }

    /**
     * Keeps order and one entry per recording, adding each wrapped program as returned.
     */
    public static List<Program> getProgramsFromRecordings(List<Recording> replays) {
        List<Program> programs = new ArrayList<>();
        for (Recording recording : replays) {
            programs.add(recording.getWrappedProgram());
        }
        return programs;
    }

    /**
     * Same last-chance arithmetic as filterbyLastChance, but returns at the first match;
     * setReplayWeight passes a one-element list to test a single recording.
     */
    public static boolean isLastChanceFilterEnabled(List<Recording> recordings) {
        if (ReplayManager.INSTANCE.getCatchupInformation() == null) {
            return false;
        } else {
            for (Recording recording : recordings) {
                long timeSinceEnd = (System.currentTimeMillis() - recording.getWrappedProgram().getEndTime().getTime()) / 1000;
                long value = 0;
                if (ReplayManager.INSTANCE.getCatchupInformation() != null){
                    value = ReplayManager.INSTANCE.getCatchupInformation().getAppliedValidity() - timeSinceEnd;
                }
                if (value > 0 && value < ReplayManager.INSTANCE.getLastChanceValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test applied to one programme's end time rather than to a recording.
     */
    public static boolean isLastChanceFilterEnabledForProgram(Program program) {
        if (ReplayManager.INSTANCE.getCatchupInformation() == null) {
            return false;
        } else {
                long timeSinceEnd = (System.currentTimeMillis() - program.getEndTime().getTime()) / 1000;
                long value = 0;
                if (ReplayManager.INSTANCE.getCatchupInformation() != null){
                    value = ReplayManager.INSTANCE.getCatchupInformation().getAppliedValidity() - timeSinceEnd;
                }
                if (value > 0 && value < ReplayManager.INSTANCE.getLastChanceValue()) {
                    return true;
                }
        }
        return false;
    }

    public static boolean isLastNightFilterEnabled(List<Recording> recordings) {


        for (Recording recording : recordings) {
            if (isLastNight(recording)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops recordings whose wrapped program's channel zap matches any hidden channel, building a
     * new list only when at least one channel is hidden.
     */
    public static List<Recording> filterOutHiddenRecordings(List<Recording> recordings){

        List<Channel> hiddenChannels = ChannelHelper.getHiddenChannels();
        List<Recording> filteredRecordings = recordings;

        if(hiddenChannels!=null && !hiddenChannels.isEmpty()) {
            filteredRecordings = new ArrayList<Recording>();
            for (Recording recording : recordings) {
                boolean hidden = false;

                for (Channel channel : hiddenChannels) {
                    // This check runs inside the channel loop, which only runs when the hidden
                    // list is non-empty, so null recordings or ones without a program are dropped
                    // only in that case.
                    if (recording == null || recording.getWrappedProgram() == null) {
                        hidden = true;
                    } else if (recording.getWrappedProgram().getChannelZap() == channel.getZap()) {
                        hidden = true;
                    }
                }

                if (!hidden) {
                    filteredRecordings.add(recording);
                }
            }
        }

        return filteredRecordings;
    }

    /**
     * Catch-up recordings whose programme is no longer live; null or empty input gives a new empty
     * list.
     */
    private static List<Recording> getReplayRecordings(List<Recording> recordings) {
        List<Recording> replayRecordings;
        if (recordings != null && !recordings.isEmpty()) {
            replayRecordings = new ArrayList<>();
            for (Recording recording : recordings) {
                if (recording.isCatchup() && !ProgramHelper.isLive(recording.getWrappedProgram())) {
                    replayRecordings.add(recording);
                }
            }
        } else {
            replayRecordings = new ArrayList<>(0);
        }
        return replayRecordings;
    }

    /**
     * Catch-up recordings whose programme is still live; with getReplayRecordings this splits
     * every catch-up recording into exactly one of the two lists.
     */
    private static List<Recording> getStartOverRecordings(List<Recording> recordings) {
        List<Recording> replayRecordings;
        if (recordings != null && !recordings.isEmpty()) {
            replayRecordings = new ArrayList<>();
            for (Recording recording : recordings) {
                if (recording.isCatchup() && ProgramHelper.isLive(recording.getWrappedProgram())) {
                    replayRecordings.add(recording);
                }
            }
        } else {
            replayRecordings = new ArrayList<>(0);
        }
        return replayRecordings;
    }

    /**
     * Everything that is not catch-up, which is what RecordingsManager receives.
     */
    private static List<Recording> getRegularRecordings(List<Recording> recordings) {
        List<Recording> replayRecordings;
        if (recordings != null && !recordings.isEmpty()) {
            replayRecordings = new ArrayList<>();
            for (Recording recording : recordings) {
                if (!recording.isCatchup()) {
                    replayRecordings.add(recording);
                }
            }
        } else {
            replayRecordings = new ArrayList<>(0);
        }
        return replayRecordings;
    }







    /**
     * Locks the list itself, so other code iterating the same list under that lock won't see it
     * half-edited. It removes live programmes, weights the rest, then sorts by descending weight.
     * The returned list is the same object that was passed in.
     */
    public static List<Recording> sortReplaysForHub(List<Recording> replays) {
        synchronized (replays) {
            Iterator<Recording> iterator = replays.iterator();
            while (iterator.hasNext()) {
                Recording rec = iterator.next();
                if (ProgramHelper.isLive(rec.getWrappedProgram())) {
                    iterator.remove();
                } else {
                    setReplayWeight(rec);
                }
            }
            Collections.sort(replays, new Comparator<Recording>() {
                @Override
                public int compare(Recording lhs, Recording rhs) {
                    // Weights stay between 10 and 27, so the subtraction cannot overflow.
                    return rhs.getWeigth() - lhs.getWeigth();
                }
            });
            return replays;
        }
    }

    /**
     * Compares epoch milliseconds with the manager's prime-time bounds; the programme must fit
     * wholly inside them and last at least 1200 seconds (20 minutes).
     */
    public static boolean isPrimeTime(Recording item) {
        return item.getWrappedProgram().getStartTime().getTime() >= PrimeTimeManager.INSTANCE.getPrimetimeStart()
                && item.getWrappedProgram().getEndTime().getTime() <= PrimeTimeManager.INSTANCE.getPrimetimeEnd()
                && item.getWrappedProgram().getDurationInSeconds() >= 20 * 60;
    }

    /**
     * Overlap test with strict bounds: a programme ending exactly at the window start, or starting
     * exactly at its end, does not count. Its duration must also be strictly longer than
     * minLastNightDuration.
     */
    public static boolean isLastNight(Recording item) {
        DateTime lastNightStart = PrimeTimeManager.INSTANCE.getLastNightStartTime();
        DateTime lastNightEnd = PrimeTimeManager.INSTANCE.getLastNightEndTime();
        DateTime programStart = new DateTime(item.getWrappedProgram().getStartTime());
        DateTime programEnd = new DateTime(item.getWrappedProgram().getEndTime());
        Duration duration = Duration.standardSeconds(item.getWrappedProgram().getDurationInSeconds());

        return programStart.isBefore(lastNightEnd) && programEnd.isAfter(lastNightStart) && duration.isLongerThan(PrimeTimeManager.minLastNightDuration);
    }

    /**
     * Counts non-live recordings, after overlap removal, that match src by series when src has a
     * series id, else by program equality when it has a name. Null src, or a src with neither,
     * gives 0.
     */
    public static int getReadyToWatchRecordingsAmount(Recording src) {
        int counter = 0;
        if (src != null) {
            String serieId = src.getWrappedProgram().getSerieId();
            String name = src.getWrappedProgram().getName();
            boolean serieNotNull = !TextUtils.isEmpty(serieId);
            boolean vodNotNull = !TextUtils.isEmpty(name);
            if (serieNotNull) {
                for (Recording item : filterRecordingsForOverlappingPrograms(RecordingsManager.INSTANCE.getRecordings())) {
                    if (ProgramHelper.isProgramSeriesEqual(item.getWrappedProgram(), src.getWrappedProgram()) && !ProgramHelper.isLive(item.getWrappedProgram())) {
                        counter++;
                    }
                }
            } else if (vodNotNull) {
                for (Recording item : filterRecordingsForOverlappingPrograms(RecordingsManager.INSTANCE.getRecordings())) {
                    if (ProgramHelper.isProgramEqual(item.getWrappedProgram(), src.getWrappedProgram()) && !ProgramHelper.isLive(item.getWrappedProgram())) {
                        counter++;
                    }
                }
            }

        }
        return counter;
    }

    /**
     * Works on a copy so the outer loop can go over the original list while the inner iterator
     * removes items. When two recordings share start time and channel name but have different ids,
     * the shorter one is removed. Example: A 60 min and B 90 min at 20:00 leave only B, while
     * equal durations keep both.
     */
    public static List<Recording> filterRecordingsForOverlappingPrograms(List<Recording> recordings) {
        List<Recording> result = new ArrayList<>();
        for (Recording recording : recordings) {
            result.add(recording);
        }
        for (Recording recording : recordings) {
            Iterator<Recording> iterator = result.iterator();
            while (iterator.hasNext()) {
                Recording recording1 = iterator.next();
                try {

                    if (recording1.getWrappedProgram().getStartTime().equals(recording.getWrappedProgram().getStartTime())) {
                        if ((recording1.getWrappedProgram().getChannelName().equals(recording.getWrappedProgram().getChannelName()))) {
                            if (!recording1.getId().equals(recording.getId())) {
                                if (recording.getDuration() > recording1.getDuration()) {
                                    iterator.remove();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    CoreLogger.error(e);
                }
            }
        }
        return result;
    }


    /**
     * Same series-or-name matching as getReadyToWatchRecordingsAmount, but over ReplayManager's
     * replays with no overlap removal or live check.
     */
    public static int getReadyToWatchReplaysAmount(Recording src) {
        int counter = 0;
        if (src != null) {
            String serieId = src.getWrappedProgram().getSerieId();
            String name = src.getWrappedProgram().getName();
            boolean serieNotNull = !TextUtils.isEmpty(serieId);
            boolean vodNotNull = !TextUtils.isEmpty(name);
            if (serieNotNull) {
                for (Recording item : ReplayManager.INSTANCE.getReplays()) {
                    if (ProgramHelper.isProgramSeriesEqual(item.getWrappedProgram(), src.getWrappedProgram())) {
                        counter++;
                    }
                }
            } else if (vodNotNull) {
                for (Recording item : ReplayManager.INSTANCE.getReplays()) {
                    if (ProgramHelper.isProgramEqual(item.getWrappedProgram(), src.getWrappedProgram())) {
                        counter++;
                    }
                }
            }

        }
        return counter;
    }

    /**
     * Weight is base 10, plus 13 if unwatched or part-watched, plus 2 for prime time, plus 1 for
     * the main prime-time hour, plus 1 for last chance. Since a watched replay peaks at 14 and an
     * unwatched one starts at 23, watched state always dominates. Example: unwatched, prime time,
     * main hour, not last chance gives 26.
     */
    private static void setReplayWeight(Recording rec) {



        // Base is 10 (all replays)
        int weight = EE_MULTIPLIER;

        // Unwatched or part-watched: 10 -> 23
        // Watched: 10 -> 10
        int unWatched = 0;

        switch (rec.getWatchedState()){
            case UNWATCHED:
            case PART_WATCHED:{
                unWatched++;
                break;
            }
            default:{
                break;
            }
        }

        weight = weight + 13*unWatched;

        boolean primeTime = isPrimeTime(rec);
        if (primeTime) {
            weight = weight + 2;
            // Checked only inside prime time, so the main-hour bonus never applies alone.
            boolean mainPt = isMainPrimeTime(rec.getWrappedProgram());
            if (mainPt) {
                weight = weight + 1;
            }
        }
        // Wraps the one recording in a list so the list-based last-chance check tests just it.
        boolean lastChance = isLastChanceFilterEnabled(new ArrayList<>(Collections.singleton(rec)));
        if (lastChance) {
            weight = weight +1;
        }
        rec.setWeigth(weight);
    }

    /**
     * Anchors to the focus start time on PrimeTimeManager's yesterday date, stepping back a day
     * first if that date's hour is before 4. It returns true only when the programme starts
     * strictly after the anchor and strictly before one hour later. Example: with a 21:00:00
     * focus, 21:00:00 itself gives false and 21:30 gives true.
     */
    private static boolean isMainPrimeTime(Program program) {
        Date primeTime = new Date(PrimeTimeManager.INSTANCE.getYesterdayDate());
        if (primeTime.getHours() < 4) {
            primeTime = new Date(primeTime.getTime() - 24 * 60 * 60 * 1000);
        }
        // Deprecated Date setters use the default time zone; the array holds hour, minute and
        // second in that order.
        primeTime.setHours(PrimeTimeManager.PRIMETIME_FOCUS_HOUR_START_ARRAY[0]);
        primeTime.setMinutes(PrimeTimeManager.PRIMETIME_FOCUS_HOUR_START_ARRAY[1]);
        primeTime.setSeconds(PrimeTimeManager.PRIMETIME_FOCUS_HOUR_START_ARRAY[2]);
        Date mainPrimeTime = primeTime;
        Date programTime = new Date(program.getStartTime().getTime());
        if(!programTime.after(mainPrimeTime) || !programTime.before(new Date(mainPrimeTime.getTime() + (1000 * 60 * 60)))){
            return false;
        }

        return true;
    }

    /**
     * ALL refreshes both managers but passes no start-over list; REGULAR touches only
     * RecordingsManager; CATCHUP refreshes ReplayManager with replays plus start-over recordings.
     * A null requestType throws on the switch.
     */
    public static void feedManagers(List<Recording> all, RequestType requestType){
        List<Recording> recordings;
        List<Recording> uniqueRecordings;
        switch (requestType){
            case ALL: {
                recordings = getReplayRecordings(all);
                uniqueRecordings = convertIntoUniqueRecordings(recordings);
                ReplayManager.INSTANCE.setReplays(recordings, uniqueRecordings);

                recordings = getRegularRecordings(all);
                uniqueRecordings = convertIntoUniqueRecordings(recordings);
                RecordingsManager.INSTANCE.setRecordings(recordings, uniqueRecordings);
                break;
            }
            case REGULAR:{
                recordings = getRegularRecordings(all);
                uniqueRecordings = convertIntoUniqueRecordings(recordings);
                RecordingsManager.INSTANCE.setRecordings(recordings, uniqueRecordings);
                break;
            }
            case CATCHUP:{
                recordings = getReplayRecordings(all);
                uniqueRecordings = convertIntoUniqueRecordings(recordings);
                List<Recording> startOverRecordings = getStartOverRecordings(all);
                ReplayManager.INSTANCE.setReplays(recordings, uniqueRecordings, startOverRecordings);
                break;
            }
        }
    }

    public enum RequestType{
        ALL("all"),
        REGULAR("regular"),
        CATCHUP("catchup");

        private String mId;

        RequestType(String id){
            mId = id;
        }

        /**
         * Matches on the stored id and falls back to ALL for an unknown or null id, because a
         * stored id never equals null.
         */
        public static RequestType findById(String id) {
            for (RequestType type : values()) {
                if (type.mId.equals(id)) {
                    return type;
                }
            }
            return ALL;
        }

    }

}
