/*
 * Resets the in-memory state held by the app's singleton managers by clearing, in place, the
 * collections their getters return. cleanManagersBetweenModes clears timers, channels and the
 * per-channel EPG program map. cleanManagersOnUnpair runs that first, then also clears the
 * blacklist, commands, disk, favorites, recordings, reminders, replay, watched times and trending
 * events, and drops the current live video session. Nothing is persisted here; after an unpair,
 * CommandsHelper scans find an empty command list.
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.manager.BlackListManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.DiskManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

//clean all managers
public class ManagerHelper {

    /**
     * The EPG program map is null-checked before it is cleared, since its getter can return null.
     */
    public static void cleanManagersBetweenModes() {
        //timers manager
        TimersManager.INSTANCE.getTimers().clear();
        //channels manager
        ChannelsManager.INSTANCE.getChannelsMap().clear();
        //clear <Channel, List<Program>>
        TreeMap<Channel, List<Program>> programsMap = EpgCurrentProgramsManager.getInstance().getProgramsMap();
        if (programsMap != null) {
            programsMap.clear();
        }
    }

    /**
     * Starts with the mode-switch reset so that unpairing discards at least everything a mode
     * change does.
     */
    public static void cleanManagersOnUnpair() {
        cleanManagersBetweenModes();
        //Black list manger
        BlackListManager.INSTANCE.getBlackList().clear();
        //Command manager
        CommandsManager.getInstance().getPlatformCommands().clear();
        //Disk manager
        DiskManager.INSTANCE.clear();
        //Favorite program manager
        FavoriteProgramsManager.INSTANCE.getFavoritePrograms().clear();
        //Recordings manager
        RecordingsManager.INSTANCE.clear();
        //Reminder manager
        RemindersManager.INSTANCE.getReminders().clear();
        //Replay manager
        ReplayManager.INSTANCE.clear();
        //Video session manager
        VideoSessionsManager.getInstance().setCurrentLiveVideoSession(null);
        //Watched time manager
        WatchedTimeManager.INSTANCE.getWatchedTimeMap().clear();
        //CurrentTrendingPrograms Manager
        HashMap<String, TrendingEvent> trendingEvents = CurrentTrendingProgramsManager.getInstance().getTrendingEventsMap();
        // Null-checked in the same way as the EPG program map.
        if (trendingEvents != null) {
            trendingEvents.clear();
        }
    }
}
