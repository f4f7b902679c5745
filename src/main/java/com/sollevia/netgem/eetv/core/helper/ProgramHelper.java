/*
 * Answers status questions about EPG programmes by matching a Program against the lists held by
 * the recordings, replays, timers, reminders, channels and trending managers, and filters or sorts
 * grid item lists for display. Most lookups go through isProgramEqual, isProgramSeriesEqual or
 * isRecordingEqual. These match by programme id, or by series id, and then by channel zap or
 * channel id. Time checks read DateHelper server time, so the same programme can change between
 * live, past and future from one call to the next. Many checks branch on BoxHelper's in-home and
 * out-of-home state: in home they read the timer config's program, out of home its OOH event list.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.model.ScheduledRecording;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.model.TimerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only utility. The private constructor prevents instances, and the only shared state is
 * the constants and the trending manager reference below.
 */
public class ProgramHelper {

    /**
     * Id that createPlaceholderProgram stamps on filler programmes and that isPlaceholderProgram
     * recognises.
     */
    private static final String PLACEHOLDER_PROGRAM_ID = "-9999";
    private static final String UNKNOWN_CATEGORY = "unknown";
    private static final String UNKNOWN_PROGRAMME = "Unknown Programme";
    /**
     * Tolerance added to a recording's duration before it is compared with the matching replay's
     * duration. For example, recording 100 and replay 110 gives 115 >= 110, so it is fully
     * recorded. Replay 120 gives 115 < 120, so it is partially recorded.
     */
    private static final int DURATION_THRESHOLD = 15;
    /**
     * Captured once when the class loads and read by TrendingHelper, so every helper instance
     * consults the same manager.
     */
    static CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();

    private ProgramHelper() {
    }

    /**
     * Returns false whenever no non-catchup recording matches. getReplayFromProgram only finds a
     * replay for a programme that is not live, so the duration comparison applies to finished or
     * future programmes. Without a replay, a recording counts as full once the programme has ended
     * on server time or the recording has reached STOP.
     */
    public static boolean isFullyRecorded(final Program program) {
        final Recording recording = getRecordingFromProgram(program);
        final Recording replay = getReplayFromProgram(program);
        if (replay != null) {
            if (recording != null && recording.getDuration() + DURATION_THRESHOLD >= replay.getDuration()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (recording != null && (isPast(program) || recording.getState() == Recording.State.STOP)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Requires both that the programme is on air now by server time and that its non-catchup
     * recording is in START state. A recording that is stopped, or a programme not yet started,
     * gives false.
     */
    public static boolean isRecording(final Program program) {
        if (ProgramHelper.isLive(program)) {
            Recording recording = getRecordingFromProgram(program);
            if (recording != null && recording.getState() == Recording.State.START) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isRecording, this ignores the recording's state. Any matching recording of a live
     * programme counts, provided the box reports out-of-home.
     */
    public static boolean isRecordingOurOfHome(final Program program) {
        if (ProgramHelper.isLive(program)) {
            Recording recording = getRecordingFromProgram(program);
            if (recording != null && BoxHelper.isOutOfHome()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first recording whose id equals recordingId by a linear scan, so every recording
     * id in the manager list must be non-null. Removal goes through RecordingsManager by index,
     * and is refused when the wrapped programme qualifies as a replay under isReplay. A missing
     * id, or a null or empty list, returns false.
     */
    public static boolean removeRecordingFromManager(String recordingId) {
        int recordingIndex = -1;
        List<Recording> recordings = RecordingsManager.INSTANCE.getRecordings();
        Recording recording = null;
        if (recordings != null && !recordings.isEmpty()) {
            for (int i = 0; i < recordings.size(); i++) {
                Recording item = recordings.get(i);
                String id = item.getId();
                if (id.equals(recordingId)) {
                    recording = recordings.get(i);
                    recordingIndex = i;
                    break;
                }
            }
        }
        // recordingIndex stays -1 unless the loop found a match, so recording is non-null inside
        // this branch.
        if (recordingIndex > -1) {
            if (isReplay(recording.getWrappedProgram())) {
                return false;
            } else {
                return RecordingsManager.INSTANCE.removeProgram(recordingIndex);
            }
        }
        return false;
    }

    /**
     * A live programme whose recording is already in STOP state stopped early, so it counts as
     * partial. For a non-live programme the recording must fall short of the replay by more than
     * DURATION_THRESHOLD, for example 100 + 15 < 120. With no replay or no recording the result is
     * false.
     */
    public static boolean isPartiallyRecorded(final Program program) {
        final Recording recording = getRecordingFromProgram(program);
        final Recording replay = getReplayFromProgram(program);
        if (isLive(program)) {
            if (recording != null && recording.getState() == Recording.State.STOP) {
                return true;
            } else {
                return false;
            }
        } else {
            if (recording != null && replay != null && recording.getDuration() + DURATION_THRESHOLD < replay.getDuration()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Needs the programme to be fully recorded first. It then looks for a timer whose config
     * program matches and whose instance list holds at least two entries, so a single-instance
     * timer never counts. TimersManager must return a non-null list.
     */
    public static boolean isSeriesRecorded(final Program program) {
        if (ProgramHelper.isFullyRecorded(program)) {
            List<Timer> timers = TimersManager.INSTANCE.getTimers();
            for (final Timer timer : timers) {
                if (timer.getConfig().getProgram() != null) {
                    if (isProgramEqual(timer.getConfig().getProgram(), program)) {
                        if (timer.getConfig().getInstanceList() != null && timer.getConfig().getInstanceList().size() > 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Episode info has the form "season.episode/count" with zero-based numbers
    public static String getEpisodeNum(Program program) {
        // Stays empty for a null or empty episode field, and on any parse failure caught below.
        String episode = "";
        try {
            if (!TextUtils.isEmpty(program.getEpisodeNum())) {
                // Example: "2.4/10" splits into "2" and "4/10". The slash split then gives episode
                // "4" and count "10", and the result is "S3 • E5/10". Input "4" has no dot and
                // becomes "Episode 5". Because numbers are stored zero-based, one is added to both
                // season and episode.
                String[] episodesInfo = program.getEpisodeNum().split("\\.");
                String season = "";
                String episodeStr = "";
                String episodeCountStr = "";
                // With more than two dot-separated parts, only the first part is used as the
                // episode, and the season stays empty.
                if (episodesInfo.length == 2) {
                    season = episodesInfo[0];
                    episodeStr = episodesInfo[1];
                } else {
                    episodeStr = episodesInfo[0];
                }
                if (!TextUtils.isEmpty(episodeStr)) {
                    episodesInfo = episodeStr.split("/");
                    if (episodesInfo.length == 2) {
                        episodeStr = episodesInfo[0];
                        episodeCountStr = episodesInfo[1];
                    }
                }
                boolean seasonDisplayed = false;
                if (!TextUtils.isEmpty(season)) {
                    seasonDisplayed = true;
                    // Adding a season switches the episode prefix to the short "E" form below.
                    episode += "S" + (Integer.valueOf(season) + 1) + " \u2022 ";
                }
                // The count is shown as given, without the +1 offset applied to season and
                // episode.
                episodeCountStr = TextUtils.isEmpty(episodeCountStr) ? "" : "/" + episodeCountStr;
                episode += seasonDisplayed ? "E" : "Episode ";
                episode += (Integer.valueOf(episodeStr) + 1) + episodeCountStr;
            }
        } catch (Exception e) {
            episode = "";
        }
        return episode;
    }

    /**
     * Collapses items of the same series on the same channel into one tile. The key is the series
     * id, or the programme name when there is none, joined with the channel name. For example,
     * three episodes of one series on one channel starting at 10:00, 11:00 and 12:00 leave only
     * the 12:00 item. LinkedHashMap keeps groups in first-seen order, but the final sort below
     * reorders them anyway.
     */
    public static List<GridItem> convertIntoProgramContentTile(List<GridItem> gridItems) {
        List<GridItem> uniqueWrappers = new ArrayList<>();

        Map<String, List<GridItem>> groupedGridItems = new LinkedHashMap<>();
        for (final GridItem gridItem : gridItems) {
            String serieId = gridItem.getWrappedProgram().getSerieId() != null ? gridItem.getWrappedProgram().getSerieId() : gridItem.getWrappedProgram().getName();
            String key = serieId + gridItem.getChannelName();
            if (!TextUtils.isEmpty(key)) {
                if (!groupedGridItems.containsKey(key)) {
                    groupedGridItems.put(key, new ArrayList<GridItem>());
                }
                groupedGridItems.get(key).add(gridItem);
            }
        }

        for (List<GridItem> programList : groupedGridItems.values()) {
            // Sorts each group newest start first, so index 0 is the latest airing. Only the
            // per-group lists created here are reordered, not the caller's list.
            Collections.sort(programList, new Comparator<GridItem>() {
                @Override
                public int compare(final GridItem item1, final GridItem item2) {
                    return item2.getWrappedProgram().getStartTime().compareTo(item1.getWrappedProgram().getStartTime());
                }
            });
            // Every group list received at least one item when it was created, so get(0) is always
            // present.
            uniqueWrappers.add(programList.get(0));
        }

        // Orders the surviving tiles newest start first across all groups.
        Collections.sort(uniqueWrappers, new Comparator<GridItem>() {
            @Override
            public int compare(final GridItem item1, final GridItem item2) {
                return item2.getWrappedProgram().getStartTime().compareTo(item1.getWrappedProgram().getStartTime());
            }
        });

        return uniqueWrappers;
    }


    /**
     * BoxHelper is consulted for each timer. In home, a timer matches when its config program
     * equals the programme and the timer's end is still ahead of the device clock, not server
     * time. Out of home, any OOH event equal to the programme matches, with no end-time check. If
     * neither state holds, no timer matches.
     */
    public static boolean isScheduledRecording(final Program program) {
        final List<Timer> timers = TimersManager.INSTANCE.getTimers();

        for (final Timer timer : timers) {
            if (BoxHelper.isInHome()) {
                if (timer.getConfig().getProgram() != null) {
                    if (isProgramEqual(timer.getConfig().getProgram(), program) && timer.getEndTime().getTime() > System.currentTimeMillis()) {
                        return true;
                    }
                }
            } else if (BoxHelper.isOutOfHome()) {
                if (timer.getConfig().getOOHEvents() != null && !timer.getConfig().getOOHEvents().isEmpty()) {
                    for (final Program timerProgram : timer.getConfig().getOOHEvents()) {
                        if (isProgramEqual(timerProgram, program)) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * In home, the timer must repeat "series" and have a non-empty instance list. Its focused
     * programme must then match by series id, or by programme id when series ids are missing. Out
     * of home, the timer's series timer id must be non-empty and not "0", and its series id must
     * equal the programme's. Any exception is logged and yields false.
     */
    public static boolean isScheduledSeriesRecording(final Program program) {
        try {
            final List<Timer> timers = TimersManager.INSTANCE.getTimers();

            for (final Timer timer : timers) {
                if (BoxHelper.isInHome()) {
                    TimerConfig timerConfig = timer.getConfig();
                    if (timerConfig.getInstanceList() != null && !timerConfig.getInstanceList().isEmpty() && !TextUtils.isEmpty(timerConfig.getRepeat()) && timerConfig.getRepeat().equals("series")) {
                        // The isProgramEqual alternative covers a focused programme without a
                        // series id. It returns false for a null focused programme, so no null
                        // check is needed on that side.
                        if ((timerConfig.getFocusedProgram() != null && isProgramSeriesEqual(program, timerConfig.getFocusedProgram())) || isProgramEqual(program, timerConfig.getFocusedProgram())) {
                            return true;
                        }
                    }
                } else {
                    if (timer.getSeriesTimerId() != null && timer.getSeriesId() != null) {
                        if (program.getSerieId() != null) {
                            if (!timer.getSeriesTimerId().isEmpty() && !timer.getSeriesTimerId().equals("0")) {
                                if (program.getSerieId().equals(timer.getSeriesId())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CoreLogger.error(e);
        }
        return false;
    }

    /**
     * True when any reminder's programme matches by id and channel. The reminder list must be
     * non-null.
     */
    public static boolean hasReminder(final Program program) {
        final List<Reminder> reminders = RemindersManager.INSTANCE.getReminders();
        for (final Reminder reminder : reminders) {
            if (isProgramEqual(reminder.getProgram(), program)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The channel is resolved from the programme's zap and must be a DVB channel. The programme
     * must also be live now and carry at least one catch-up URL, so past or future programmes
     * never qualify.
     */
    public static boolean isCatchup(final Program program) {
        final Channel channel = ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap());
        return (channel != null) && channel.isDvb() && ProgramHelper.isLive(program) && (program.getCatchupUrls() != null) && !program.getCatchupUrls().isEmpty();
    }

    /**
     * A full recording or a recorded series always wins over a replay. If a partial recording
     * exists, the programme counts as a replay only when the catch-up replay is longer than that
     * recording. With no recording, any catch-up replay suffices.
     */
    public static boolean isReplay(final Program program) {
        if (isFullyRecorded(program) || isSeriesRecorded(program)) {
            return false;
        }
        Recording replay = getReplayFromProgram(program);
        Recording recording = getRecordingFromProgram(program);
        if (recording != null) {
            if (replay != null && replay.isCatchup() && replay.getDuration() > recording.getDuration()) {
                return true;
            } else {
                return false;
            }
        } else {
            return replay != null && replay.isCatchup();
        }
    }

    /**
     * Strictly before now, while isLive includes the end instant. At exactly the end time, a
     * programme is still live and not yet past.
     */
    public static boolean isPast(final Program program) {
        return (program != null) && program.getEndTime().getTime() < DateHelper.getServerTimeMillis();
    }

    public static boolean isLive(final Program program) {
        boolean isLive = false;

        if (program != null) {
            final long now = DateHelper.getServerTimeMillis();
            isLive = (program.getStartTime().getTime() <= now) && (program.getEndTime().getTime() >= now);
        }
        return isLive;
    }

    /**
     * Result is in milliseconds. It is negative once the programme has ended, and the programme
     * must be non-null.
     */
    public static long getRemainingProgramTime(Program program) {
        final long now = DateHelper.getServerTimeMillis();
        long duration = program.getEndTime().getTime() - now;
        return duration;
    }

    /**
     * A programme starting exactly now is live, not future, because this comparison is strict.
     */
    public static boolean isFuture(final Program program) {
        return (program != null) && program.getStartTime().getTime() > DateHelper.getServerTimeMillis();
    }

    /**
     * Matches by series id when the programme has one, otherwise by programme id and channel.
     * isLive is tested per replay, so a live programme always yields an empty list.
     */
    public static List<Program> getReplaysAsProgramsFromProgram(final Program program) {
        List<Program> associatedRecordings = new ArrayList<>();
        if (program.getSerieId() != null) {
            for (final Recording recording : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) && recording.isCatchup() && isProgramSeriesEqual(recording.getWrappedProgram(), program)) {
                    associatedRecordings.add(recording.getWrappedProgram());
                }
            }
        } else {
            for (final Recording recording : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) && recording.isCatchup() && isProgramEqual(recording.getWrappedProgram(), program)) {
                    associatedRecordings.add(recording.getWrappedProgram());
                }
            }
        }

        return associatedRecordings;
    }

    /**
     * Matches a recording to a programme by wrapped-programme id through doesIdMatch. It then
     * requires either equal channel zaps or doesChannelMatch on the programme's channel id and
     * zap. A null recording, programme, wrapped programme or wrapped id gives false.
     */
    private static boolean isRecordingEqual(final Recording recording, final Program program) {
        return ((recording != null) && (program != null) && (recording.getWrappedProgram() != null)) && (recording.getWrappedProgram().getId() != null) && recording.getWrappedProgram().doesIdMatch(program.getId()) && ((recording.getWrappedProgram().getChannelZap() == program.getChannelZap()) || (recording.getWrappedProgram().doesChannelMatch(program.getChannelId(), program.getChannelZap())));
    }

    /**
     * The checks are not symmetric. Only the first argument's id must be non-null, and the
     * second's id goes straight to doesIdMatch. Equal zaps short-circuit the channel test;
     * otherwise the first programme's channel id is compared with equals.
     */
    public static boolean isProgramEqual(final Program program, final Program programToCheck) {
        return ((program != null) && (programToCheck != null) && (program.getId() != null) && program.doesIdMatch(programToCheck.getId()) && ((program.getChannelZap() == programToCheck.getChannelZap()) || (program.getChannelId().equals(programToCheck.getChannelId()))));
    }

    /**
     * Both series ids must be non-null and equal. The channel rule is the same as in
     * isProgramEqual, so the same series on another channel does not match.
     */
    public static boolean isProgramSeriesEqual(final Program program, final Program programToCheck) {
        return ((program != null) && (programToCheck != null) && (program.getSerieId() != null) && (programToCheck.getSerieId() != null) && program.getSerieId().equals(programToCheck.getSerieId()) && ((program.getChannelZap() == programToCheck.getChannelZap()) || (program.getChannelId().equals(programToCheck.getChannelId()))));
    }

    /**
     * Resolves the programme's channel through ChannelsManager by zap, then requires the same id
     * and zap as the given channel. A programme whose zap is not in the channel list never
     * matches.
     */
    private static boolean isChannelEqual(final Program program, final Channel channel) {
        boolean equal = false;
        if (program != null) {
            final Channel programChannel = ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap());
            equal = (programChannel != null) && (channel != null) && programChannel.getId().equals(channel.getId()) && (programChannel.getZap() == channel.getZap());
        }
        return equal;
    }

    /**
     * Returns the first non-catchup recording in manager order. getRecordingFromProgramById below
     * differs only in that it also accepts catch-up entries.
     */
    public static Recording getRecordingFromProgram(final Program program) {
        if ((program != null) && (program.getId() != null) && !RecordingsManager.INSTANCE.getRecordings().isEmpty()) {
            for (final Recording recording : RecordingsManager.INSTANCE.getRecordings()) {
                if (!recording.isCatchup() && isRecordingEqual(recording, program)) {
                    return recording;
                }
            }
        }

        return null;
    }

    public static Recording getRecordingFromProgramById(final Program program) {
        if ((program != null) && (program.getId() != null) && !RecordingsManager.INSTANCE.getRecordings().isEmpty()) {
            for (final Recording recording : RecordingsManager.INSTANCE.getRecordings()) {
                if (isRecordingEqual(recording, program)) {
                    return recording;
                }
            }
        }

        return null;
    }

    /**
     * Replays only match programmes that are not live now. Live programmes are served by
     * getStartOverFromProgram, which reads the start-over list and requires the programme to be
     * live.
     */
    public static Recording getReplayFromProgram(final Program program) {
        if ((program != null) && (program.getId() != null)) {
            for (final Recording replay : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) && replay.isCatchup() && isRecordingEqual(replay, program)) {
                    return replay;
                }
            }
        }

        return null;
    }

    public static Recording getStartOverFromProgram(final Program program) {
        if ((program != null) && (program.getId() != null)) {
            for (final Recording startOverProgram : ReplayManager.INSTANCE.getStartOverReplays()) {
                if (isLive(program) && startOverProgram.isCatchup() && isRecordingEqual(startOverProgram, program)) {
                    return startOverProgram;
                }
            }
        }

        return null;
    }

    /**
     * Goes through getRecordingsFromProgram, so the same series/single matching and overlap
     * filtering apply before unwrapping.
     */
    public static List<Program> getRecordedProgramsFromProgram(final Program program) {
        List<Recording> recordings = getRecordingsFromProgram(program);
        List<Program> associatedRecordings = new ArrayList<>();
        for (final Recording recording : recordings) {
            associatedRecordings.add(recording.getWrappedProgram());
        }
        return associatedRecordings;
    }

    /**
     * Needs a series id; without one, null is returned even if a single-programme replay exists.
     */
    public static Recording getFirstReplayFound(final Program program) {
        if (program.getSerieId() != null) {
            for (final Recording replay : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) && replay.isCatchup() && isProgramSeriesEqual(replay.getWrappedProgram(), program)) {
                    return replay;
                }
            }
        }

        return null;
    }

    /**
     * As getReplaysAsProgramsFromProgram, but returns the Recording objects instead of their
     * wrapped programmes.
     */
    public static List<Recording> getReplaysFromProgram(final Program program) {
        List<Recording> associatedRecordings = new ArrayList<>();
        if (program.getSerieId() != null) {
            for (final Recording recording : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) && recording.isCatchup() && isProgramSeriesEqual(recording.getWrappedProgram(), program)) {
                    associatedRecordings.add(recording);
                }
            }
        } else {
            for (final Recording recording : ReplayManager.INSTANCE.getReplays()) {
                if (!isLive(program) & recording.isCatchup() && isProgramEqual(program, recording.getWrappedProgram())) {
                    associatedRecordings.add(recording);
                }
            }
        }

        return associatedRecordings;
    }

    /**
     * Needs a series id, like getFirstReplayFound, but searches non-catchup recordings and ignores
     * whether the programme is live.
     */
    public static Recording getFirstRecordingFound(final Program program) {
        if (program.getSerieId() != null) {
            for (final Recording recording : RecordingsManager.INSTANCE.getRecordings()) {
                if (!recording.isCatchup() && isProgramSeriesEqual(program, recording.getWrappedProgram())) {
                    return recording;
                }
            }
        }

        return null;
    }

    /**
     * Collects non-catchup recordings of the same series, or of the same programme when there is
     * no series id. It then hands them to RecordingHelper.filterRecordingsForOverlappingPrograms,
     * so the returned list can be shorter than the matches found.
     */
    public static List<Recording> getRecordingsFromProgram(final Program program) {
        List<Recording> associatedRecordings = new ArrayList<>();

        if (program.getSerieId() != null) {
            for (final Recording recording : RecordingsManager.INSTANCE.getRecordings()) {
                if (!recording.isCatchup() && isProgramSeriesEqual(program, recording.getWrappedProgram())) {
                    associatedRecordings.add(recording);
                }
            }
        } else {
            for (final Recording recording : RecordingsManager.INSTANCE.getRecordings()) {
                if (!recording.isCatchup() && isProgramEqual(program, recording.getWrappedProgram())) {
                    associatedRecordings.add(recording);
                }
            }
        }
        return RecordingHelper.filterRecordingsForOverlappingPrograms(associatedRecordings);
    }

    /**
     * Sorts in place, earliest start first. It maps the long difference to -1, 0 or 1 instead of
     * casting it to int, which could overflow for far-apart times.
     */
    public static void sortProgramsByDate(final List<Program> episodes) {
        Collections.sort(episodes, new Comparator<Program>() {
            @Override
            public int compare(final Program episode1, final Program episode2) {
                final long diff = episode1.getStartTime().getTime() - episode2.getStartTime().getTime();
                return (diff == 0) ? 0 : ((diff > 0) ? 1 : -1);
            }
        });
    }

    /**
     * In home, only one-off timers (repeat null or "once") whose config program has an id and
     * matches give the flag. Out of home, any OOH event with an id that matches counts, unless the
     * timer's id is "0". Both branches are evaluated for every timer.
     */
    public static boolean shouldDisplayRecordFlag(final Program program, final List<Timer> timers) {
        for (final Timer timer : timers) {
            if (BoxHelper.isInHome()) {
                if (timer.getConfig() != null) {
                    if ((timer.getConfig().getRepeat() == null || timer.getConfig().getRepeat().equals("once")) && timer.getConfig().getProgram() != null && timer.getConfig().getProgram().getId() != null && isProgramEqual(timer.getConfig().getProgram(), program)) {
                        return true;
                    }
                }
            }
            if (BoxHelper.isOutOfHome()) {
                if (timer.getConfig() != null) {
                    if (timer.getConfig().getOOHEvents() != null && !timer.getConfig().getOOHEvents().isEmpty()) {
                        for (final Program timerProgram : timer.getConfig().getOOHEvents()) {
                            if (timerProgram.getId() != null && isProgramEqual(program, timerProgram)) {
                                if (!timer.getId().equals("0")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test as hasReminder but over a caller-supplied list, so callers can pass a snapshot
     * instead of reading the manager.
     */
    public static boolean shouldDisplayReminderFlag(final Program program, final List<Reminder> reminders) {
        for (final Reminder reminder : reminders) {
            if (isProgramEqual(reminder.getProgram(), program)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A Recording item shows the flag when it is marked scheduled and its programme is in a series
     * timer. A ScheduledRecording always shows it. Otherwise, in home, the item's recordings are
     * checked for one that is live and series-scheduled; with no recordings, the item's own
     * programme is checked the same way. Out of home, the result is delegated straight to
     * isScheduledSeriesRecording.
     */
    public static boolean shouldVignetteDisplaySeriesScheduledFlag(final GridItem wrapper) {
        if (wrapper instanceof Recording && ((Recording) wrapper).ismIsScheduled() && isScheduledSeriesRecording(wrapper.getWrappedProgram())) {
            return true;
        } else if (wrapper instanceof ScheduledRecording) {
            return true;
        } else if (BoxHelper.isInHome()) {
            List<Recording> recordings = getRecordingsFromProgram(wrapper.getWrappedProgram());
            if (recordings != null && !recordings.isEmpty()) {
                for (Recording recording : recordings) {
                    if (isLive(recording.getWrappedProgram()) && isScheduledSeriesRecording(recording.getWrappedProgram())) {
                        return true;
                    }
                }
            } else if (isLive(wrapper.getWrappedProgram()) && isScheduledSeriesRecording(wrapper.getWrappedProgram())) {
                return true;
            }
        } else if (BoxHelper.isOutOfHome()) {
            return isScheduledSeriesRecording(wrapper.getWrappedProgram());
        }
        return false;
    }

    /**
     * Follows the same cascade as the series variant but uses isScheduledRecording. The
     * out-of-home branch returns true for every item that reaches it.
     */
    public static boolean shouldVignetteDisplayScheduledFlag(final GridItem wrapper) {
        if (wrapper instanceof Recording && ((Recording) wrapper).ismIsScheduled() && isScheduledRecording(wrapper.getWrappedProgram())) {
            return true;
        } else if (wrapper instanceof ScheduledRecording) {
            return true;
        } else if (BoxHelper.isInHome()) {
            List<Recording> recordings = getRecordingsFromProgram(wrapper.getWrappedProgram());
            if (recordings != null && !recordings.isEmpty()) {
                for (Recording recording : recordings) {
                    if (isLive(recording.getWrappedProgram()) && isScheduledRecording(recording.getWrappedProgram())) {
                        return true;
                    }
                }
            } else if (isLive(wrapper.getWrappedProgram()) && isScheduledRecording(wrapper.getWrappedProgram())) {
                return true;
            }
        } else if (BoxHelper.isOutOfHome()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only items whose programme passes isCatchup, so they must be live on a DVB channel
     * with catch-up URLs. Null or empty input returns an empty list.
     */
    public static List<LiveProgram> getCatchupLivePrograms(final List<LiveProgram> livePrograms) {
        final List<LiveProgram> catchupLivePrograms = new ArrayList<>();
        if ((livePrograms != null) && !livePrograms.isEmpty()) {
            for (final LiveProgram livePrg : livePrograms) {
                if (ProgramHelper.isCatchup(livePrg.getWrappedProgram())) {
                    catchupLivePrograms.add(livePrg);
                }
            }
        }
        return catchupLivePrograms;
    }

    /**
     * Input must be non-null. Order is preserved and no manager is consulted.
     */
    public static List<LiveProgram> getHDLivePrograms(final List<LiveProgram> livePrograms) {
        List<LiveProgram> hdLivePrograms = new ArrayList<>();
        for (int i = 0; i < livePrograms.size(); i++) {
            LiveProgram program = livePrograms.get(i);
            if (program.isHD()) {
                hdLivePrograms.add(program);
            }
        }
        return hdLivePrograms;
    }

    /**
     * Returns the id of the first reminder whose programme matches, or null when none does.
     */
    public static String findReminderId(Program program) {
        for (Reminder reminder : RemindersManager.INSTANCE.getReminders()) {
            if (isProgramEqual(program, reminder.getProgram())) {
                return reminder.getId();
            }
        }
        return null;
    }

    /**
     * Output follows the iteration order of the favourite zap key set, not the order of
     * livePrograms. At most one item is kept per favourite zap, the first found, because of the
     * break. No favourites gives an empty list.
     */
    public static List<LiveProgram> filterForFavoriteChannels(List<LiveProgram> livePrograms) {
        List<LiveProgram> filterLiveProgram = new LinkedList<>();

        Set<Integer> favoriteChannelZaps = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();

        if (favoriteChannelZaps == null || favoriteChannelZaps.isEmpty()) {
            return filterLiveProgram;
        }

        for (Integer zap : favoriteChannelZaps) {
            int zapId = zap;
            for (LiveProgram livePrg : livePrograms) {
                if (zapId == livePrg.getChannelZap()) {
                    filterLiveProgram.add(livePrg);
                    break;
                }
            }
        }


        return filterLiveProgram;
    }

    /**
     * Keeps items airing now by server time, in input order.
     */
    public static List<GridItem> filterLivePrograms(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        for (GridItem programWrapper : wrappers) {
            if (ProgramHelper.isLive(programWrapper.getWrappedProgram())) {
                filteredWrappers.add(programWrapper);
            }
        }
        return filteredWrappers;
    }

    /**
     * Keeps items fully recorded and not classed as replays. The replay check is redundant for
     * most items, because isReplay already returns false for fully recorded programmes.
     */
    public static List<GridItem> filterRecordings(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        for (GridItem programWrapper : wrappers) {
            if (ProgramHelper.isFullyRecorded(programWrapper.getWrappedProgram()) && !ProgramHelper.isReplay(programWrapper.getWrappedProgram())) {
                filteredWrappers.add(programWrapper);
            }
        }
        return filteredWrappers;
    }


    /**
     * Keeps items with a catch-up replay. getReplayFromProgram already requires isCatchup, and it
     * excludes live programmes.
     */
    public static List<GridItem> filterReplay(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        for (GridItem programWrapper : wrappers) {
            Recording replay = ProgramHelper.getReplayFromProgram(programWrapper.getWrappedProgram());
            if (replay != null && replay.isCatchup()) {
                filteredWrappers.add(programWrapper);
            }
        }
        return filteredWrappers;
    }

    /**
     * Keeps items starting strictly after server now.
     */
    public static List<GridItem> filterFuturePrograms(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        for (GridItem programWrapper : wrappers) {
            if (ProgramHelper.isFuture(programWrapper.getWrappedProgram())) {
                filteredWrappers.add(programWrapper);
            }
        }
        return filteredWrappers;
    }

    /**
     * Adds an item once for each hidden channel entry that matches it through isChannelEqual.
     * Items whose zap has no channel in ChannelsManager are dropped.
     */
    public static List<GridItem> showHiddenPrograms(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (GridItem programWrapper : wrappers) {
            for (Channel channel : channels) {
                if (channel.isHidden() && ProgramHelper.isChannelEqual(programWrapper.getWrappedProgram(), channel)) {
                    filteredWrappers.add(programWrapper);
                }
            }
        }
        return filteredWrappers;
    }


    /**
     * Mirror of showHiddenPrograms that keeps items on visible channels, so items with unknown
     * channels are dropped here too.
     */
    public static List<GridItem> hideHiddenPrograms(List<GridItem> wrappers) {
        List<GridItem> filteredWrappers = new ArrayList<>();
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (GridItem programWrapper : wrappers) {
            for (Channel channel : channels) {
                if (!channel.isHidden() && ProgramHelper.isChannelEqual(programWrapper.getWrappedProgram(), channel)) {
                    filteredWrappers.add(programWrapper);
                }
            }
        }
        return filteredWrappers;
    }

    /**
     * Recording-typed counterpart of showHiddenPrograms with the same matching rules.
     */
    public static List<Recording> showHiddenRecordings(List<Recording> wrappers) {
        List<Recording> filteredWrappers = new ArrayList<>();
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (Recording programWrapper : wrappers) {
            for (Channel channel : channels) {
                if (channel.isHidden() && ProgramHelper.isChannelEqual(programWrapper.getWrappedProgram(), channel)) {
                    filteredWrappers.add(programWrapper);
                }
            }
        }
        return filteredWrappers;
    }

    /**
     * Recording-typed counterpart of hideHiddenPrograms.
     */
    public static List<Recording> hideHiddenRecordings(List<Recording> wrappers) {
        List<Recording> filteredWrappers = new ArrayList<>();
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (Recording programWrapper : wrappers) {
            for (Channel channel : channels) {
                if (!channel.isHidden() && ProgramHelper.isChannelEqual(programWrapper.getWrappedProgram(), channel)) {
                    filteredWrappers.add(programWrapper);
                }
            }
        }
        return filteredWrappers;
    }

    /**
     * Widens the element type into a new list, leaving the input untouched. Null or empty input
     * gives an empty LinkedList; otherwise the result is an ArrayList sized to the input.
     */
    public static List<GridItem> convertWrappersInGridItems(List<? extends GridItem> wrappers) {
        List<GridItem> gridItems = new LinkedList<>();

        if (wrappers != null && !wrappers.isEmpty()) {
            gridItems = new ArrayList<>(wrappers.size());
            for (GridItem wrapper : wrappers) {
                gridItems.add(wrapper);
            }
        }

        return gridItems;
    }

    /**
     * Returns true as soon as any item sits on a hidden channel, which tells callers whether a
     * hidden-channel filter has anything to act on.
     */
    public static boolean activateSearchHiddenFilter(List<? extends AbstractGridItem> wrappers) {
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (AbstractGridItem programWrapper : wrappers) {
            for (Channel channel : channels) {
                if (channel.isHidden() && ProgramHelper.isChannelEqual(programWrapper.getWrappedProgram(), channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as activateSearchHiddenFilter, restricted to recordings.
     */
    public static boolean activateRecordingsHiddenFilter(List<Recording> recordings) {
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        for (Recording wrapper : recordings) {
            for (Channel channel : channels) {
                if (channel.isHidden() && ProgramHelper.isChannelEqual(wrapper.getWrappedProgram(), channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A programme with a null id also counts as a placeholder. A null programme does not.
     */
    public static boolean isPlaceholderProgram(Program program) {
        return program != null && (PLACEHOLDER_PROGRAM_ID.equals(program.getId()) || program.getId() == null);
    }

    /**
     * Start and end are both set 100000 ms (100 s) before the device clock. The filler is
     * therefore not live or future unless server time lags the device clock by at least that much.
     * The channel must be non-null.
     */
    public static Program createPlaceholderProgram(Channel channel) {
        Program placeHolder = new Program();
        placeHolder.setId(PLACEHOLDER_PROGRAM_ID);
        placeHolder.setChannelId(channel.getId());
        placeHolder.setChannelName(channel.getName());
        placeHolder.setChannelZap(channel.getZap());
        placeHolder.setCategoryId(UNKNOWN_CATEGORY);
        placeHolder.setName(UNKNOWN_PROGRAMME);
        placeHolder.setStartTime(new Date(System.currentTimeMillis() - 100000L));
        placeHolder.setEndTime(new Date(System.currentTimeMillis() - 100000L));
        return placeHolder;
    }

    /**
     * Returns the first programme in the manager's list whose zap matches, skipping null entries,
     * or null when none matches.
     */
    public static Program getLiveProgramForGivenChannel(int zap) {
        List<Program> livePrograms = EpgCurrentProgramsManager.getInstance().getLivePrograms(false);
        Program livePrg;
        for (Program program : livePrograms) {
            livePrg = program;
            if (livePrg != null && livePrg.getChannelZap() == zap) {
                return livePrg;
            }
        }
        return null;
    }

    /**
     * Wraps each non-null current programme in a LiveProgram, keeping the manager's order. When
     * putCurrentChannelFirst is set and the current zap (only values above 0) is found, the list
     * is sorted by zap ascending and that channel is moved to the front. For example, zaps 5, 1, 3
     * with current 3 become 1, 3, 5 and then 3, 1, 5. A null or empty manager list gives an empty
     * list.
     */
    public static List<LiveProgram> getLivePrograms(final boolean putCurrentChannelFirst) {
        int currentZap = ChannelsManager.INSTANCE.getCurrentLiveChannelZap();

        List<Program> currentPrograms = EpgCurrentProgramsManager.getInstance().getLivePrograms(true);

        List<LiveProgram> programs;
        if (currentPrograms != null && !currentPrograms.isEmpty()) {
            programs = new ArrayList<>(currentPrograms.size());
            LiveProgram currentChannelLiveProgram = null;

            for (final Program livePrg : currentPrograms) {
                if (livePrg != null) {
                    LiveProgram currentLiveProgram = new LiveProgram(livePrg);
                    if (putCurrentChannelFirst && currentZap > 0 && currentZap == currentLiveProgram.getChannelZap()) {
                        currentChannelLiveProgram = currentLiveProgram;
                    }
                    programs.add(currentLiveProgram);
                }
            }
            if (currentChannelLiveProgram != null) {
                Collections.sort(programs, new Comparator<LiveProgram>() {
                    @Override
                    public int compare(final LiveProgram liveProgram1, final LiveProgram liveProgram2) {
                        return liveProgram1.getChannelZap() - liveProgram2.getChannelZap();
                    }
                });
                programs.remove(currentChannelLiveProgram);
                programs.add(0, currentChannelLiveProgram);
            }
        } else {
            programs = new ArrayList<>();
        }

        return programs;
    }

    /**
     * Shortcut that keeps the manager's order without moving the current channel.
     */
    public static List<LiveProgram> getLivePrograms() {
        return getLivePrograms(false);
    }

    /**
     * Generic so callers get back the same GridItem subtype they pass in. Trending status comes
     * from the shared manager instance in mCurrentTrendingProgramsManagerInstance.
     */
    public static class TrendingHelper<T extends GridItem> {

        /**
         * Keeps only trending items, keyed by programme id joined with channel id, so the result
         * holds one item per key. With distinct set the first item seen per key is kept; otherwise
         * the last overwrites it. The result follows HashMap iteration order, not the input order.
         */
        public List<T> getTrendingLivePrograms(List<T> programs, boolean distinct) {
            Map<String, T> trendingPrograms = new HashMap<>();

            for (T program : programs) {
                if (mCurrentTrendingProgramsManagerInstance.isTrending(program.getWrappedProgram())) {
                    if (distinct) {
                        String key = program.getWrappedProgram().getId() + program.getWrappedProgram().getChannelId();
                        if (trendingPrograms.get(key) == null) {
                            trendingPrograms.put(key, program);
                        }
                    } else
                        trendingPrograms.put(program.getWrappedProgram().getId() + program.getWrappedProgram().getChannelId(), program);
                }
            }

            return new ArrayList<>(trendingPrograms.values());
        }

    }
}
