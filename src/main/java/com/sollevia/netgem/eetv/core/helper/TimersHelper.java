/*
 * Static queries over the timers held by TimersManager.INSTANCE: whether anything is scheduled,
 * which timer covers a program or series, which out-of-home events remain to record, and whether a
 * program has a pending timer. Each call reads the singleton afresh and keeps no state of its own.
 * Several lookups branch on BoxHelper's mode. In home they use a timer's main program, its
 * instances and the series instances; out of home they use the OOH events in the timer's config.
 * Times are epoch milliseconds compared with System.currentTimeMillis().
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Instance;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ScheduledRecording;
import com.sollevia.netgem.eetv.core.model.Timer;

import java.util.ArrayList;
import java.util.List;

public class TimersHelper {
    private static final String WAITING = "waiting";

    /**
     * Returns true at the first waiting timer, in any mode. Otherwise, out of home, it returns
     * true at an OOH event that ends after now while the timer config's channel isn't hidden.
     * Otherwise, in home, it returns true at a series instance whose move starts after now. An
     * event ending at now+60000 ms counts; one ending exactly now doesn't.
     */
    public static boolean hasScheduledContent() {
        for (final Timer timer : TimersManager.INSTANCE.getTimers()) {
            if (timer.getState().equals(WAITING)) {
                return true;
            } else if (BoxHelper.isOutOfHome()
                    && timer.getConfig() != null
                    && timer.getConfig().getOOHEvents() != null
                    && !timer.getConfig().getOOHEvents().isEmpty()) {
                for (Program program : timer.getConfig().getOOHEvents()) {
                    if (program.getEndTime().getTime() > System.currentTimeMillis() && !ChannelHelper.isHiddenChannel(timer.getConfig().getChannelZap())) {
                        return true;
                    }
                }
            }
        }

        if (BoxHelper.isInHome()) {
            for (final List<Instance> instances : TimersManager.INSTANCE.getSeriesTimers().values()) {
                for (final Instance instance : instances) {
                    if (instance.getMove() != null && instance.getMove().getStart() > System.currentTimeMillis()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first timer, in manager order, whose main program or any listed instance has
     * this id on channelZap. Out of home only the OOH event ids are compared and channelZap is
     * ignored. In neither mode the result is null.
     */
    public static Timer findTimer(String programId, int channelZap) {
        if (BoxHelper.isInHome()) {
            final List<Timer> timers = TimersManager.INSTANCE.getTimers();

            for (final Timer timer : timers) {
                // An id match on the main program also needs the channel to match;
                // getConfig() and its program must be non-null.
                if (timer.getConfig().getProgram().doesIdMatch(programId) && timer.getConfig().getChannelZap() == channelZap) {
                    return timer;
                }
                if (timer.getConfig().getInstanceList() != null) {
                    for (final Instance instance : timer.getConfig().getInstanceList()) {
                        if (instance.getProps().getProgId().equals(programId) && timer.getConfig().getChannelZap() == channelZap) {
                            return timer;
                        }
                    }
                }
            }
        } else if (BoxHelper.isOutOfHome()) {
            final List<Timer> timers = TimersManager.INSTANCE.getTimers();
            for (final Timer timer : timers) {
                if (timer.getConfig().getOOHEvents() != null && !timer.getConfig().getOOHEvents().isEmpty()) {
                    for (final Program program : timer.getConfig().getOOHEvents()) {
                        if (program.doesIdMatch(programId)) {
                            return timer;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches only out of home: the series timer id must be non-empty and not "0", and the series
     * id must equal serieId. A null serieId always gives null.
     */
    public static Timer findTimerSerie(String serieId, int channelZap) {
        for (final Timer timer : TimersManager.INSTANCE.getTimers()) {
            if (BoxHelper.isOutOfHome() && timer.getSeriesTimerId() != null
                    && timer.getSeriesId() != null
                    && serieId != null
                    && !timer.getSeriesTimerId().isEmpty()
                    && !timer.getSeriesTimerId().equals("0")
                    && serieId.equals(timer.getSeriesId())) {
                return timer;
            }
        }
        return null;
    }

    public static Timer findTimer(Program program) {
        return findTimer(program.getId(), program.getChannelZap());
    }

    /**
     * Yields at most one entry per timer: its first OOH event that ends after now on a non-hidden
     * channel, judged here by the event's own channel. The box mode isn't checked, and null timers
     * or configs are skipped.
     */
    public static List<ScheduledRecording> getScheduledRecordings() {
        // Iterates a copy, so changes to the manager's list during the loop don't affect it.
        final List<Timer> timers = new ArrayList<>(TimersManager.INSTANCE.getTimers());
        final List<ScheduledRecording> scheduledRecordings = new ArrayList<>(timers.size());

        for (final Timer timer : timers) {
            if (timer != null && timer.getConfig() != null && timer.getConfig().getOOHEvents() != null) {
                for (final Program program : timer.getConfig().getOOHEvents()) {
                    if (program.getEndTime().getTime() > System.currentTimeMillis() && !ChannelHelper.isHiddenChannel(program.getChannelZap())) {
                        scheduledRecordings.add(new ScheduledRecording(program));
                        break;
                    }
                }
            }
        }

        return scheduledRecordings;
    }

    /**
     * True when a non-series pending entry has the program's id and channel; isSeriesPending is
     * the same test restricted to series entries.
     */
    public static boolean isSinglePending(Program program) {
        boolean result = false;
        for (TimersManager.PendingTimer timer : TimersManager.INSTANCE.getPendingTimersProgramIds()) {
            if (timer.programId.equals(program.getId()) && !timer.isSeries && timer.channelZap == program.getChannelZap()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isSeriesPending(Program program) {
        boolean result = false;
        for (TimersManager.PendingTimer timer : TimersManager.INSTANCE.getPendingTimersProgramIds()) {
            if (timer.programId.equals(program.getId()) && timer.isSeries && timer.channelZap == program.getChannelZap()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
