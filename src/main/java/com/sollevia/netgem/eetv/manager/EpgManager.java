/*
 * Caches EPG programmes per channel, keyed by channel zap number, and records which dates have
 * been loaded for each channel. The constructor seeds the cache from the current programmes map;
 * setChannels then registers the channel list, and addPrograms fills the sets of registered zaps
 * only. getEpg, getChannelPosition and getChannelsNumber read either that list or the favourite
 * channels, depending on a toggle. getEpg sorts the channels by zap and each channel's programmes
 * by start time.
 */
package com.sollevia.netgem.eetv.manager;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.DateRange;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.model.Epg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EpgManager {

    private static EpgManager ourInstance = new EpgManager();
    private DateRange mEpgRange;
    private List<Channel> mChannels;
    /**
     * Sets drop programmes already held, as judged by Program equals, so repeated loads do not
     * duplicate entries.
     */
    private Map<Integer, Set<Program>> mPrograms = new HashMap<>();
    /**
     * Holds the dates recorded by addPrograms for each zap; hasData reads them.
     */
    private Map<Integer, Set<Long>> mLoadedDates = new HashMap<>();
    private boolean mShouldDisplayFavoriteChannelsOnly = false;

    public static EpgManager getInstance() {
        return ourInstance;
    }

    private EpgManager() {
        TreeMap<Channel, List<Program>> programs = EpgCurrentProgramsManager.getInstance().getProgramsMap();
        if (programs != null && !programs.isEmpty()) {
            for (Channel channel : programs.keySet()) {
                List<Program> programsForChannel = programs.get(channel);
                if (programsForChannel != null) {
                    // Seeded channels get an empty loaded-dates set, so hasData reports false for
                    // them even though their programmes are cached.
                    mPrograms.put(channel.getZap(), new HashSet<>(programs.get(channel)));
                    mLoadedDates.put(channel.getZap(), new HashSet<Long>());
                }
            }
        }
    }

    public DateRange getEpgRange() {
        return mEpgRange;
    }

    public EpgManager setEpgRange(DateRange epgRange) {
        this.mEpgRange = epgRange;
        return this;
    }

    /**
     * This must run before getEpg, getChannelPosition or getChannelsNumber while the favourites
     * filter is off, since those methods use this list. Existing cached sets are kept, and only
     * missing zaps get empty entries.
     */
    public void setChannels(List<Channel> mChannels) {
        this.mChannels = mChannels;

        for (Channel channel : mChannels) {
            if (!mPrograms.containsKey(channel.getZap())) {
                mPrograms.put(channel.getZap(), new HashSet<>());
            }
            if (!mLoadedDates.containsKey(channel.getZap())){
                mLoadedDates.put(channel.getZap(), new HashSet<>());
            }
        }
    }

    public void addPrograms(Integer channelZap, long date, List<Program> programs) {
        // A zap not registered by the constructor or setChannels is ignored, and its date is not
        // marked as loaded.
        if (mPrograms.get(channelZap) != null) {
            mPrograms.get(channelZap).addAll(programs);
            mLoadedDates.get(channelZap).add(date);
        }
    }

    public void updateCatchupUrls(Program program) {
        try {
            Set<Program> programsForChannel = mPrograms.get(program.getChannelZap());
            //we find the program again to set put catchup
            Program programInChannel = findProgramInChannel(programsForChannel, program);
            if (programInChannel != null) {
                programInChannel.setCatchupUrls(program.getCatchupUrls());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private Program findProgramInChannel(Set<Program> programsForChannel, Program program) {
        for (Program p : programsForChannel) {
            if (p.getId().equals(program.getId())) {
                return p;
            }
        }
        return null;
    }

    public boolean hasData(int channelZap, long date) {
        return mLoadedDates.containsKey(channelZap) && mLoadedDates.get(channelZap).contains(date);
    }

    public Epg getEpg() {
        return mShouldDisplayFavoriteChannelsOnly ? getEpgForChannels(ChannelsManager.INSTANCE.getFavoriteChannels()) : getEpgForChannels(mChannels);
    }

    private Epg getEpgForChannels(List<Channel> channels) {
        // The given list is sorted in place, so the stored channel list or the favourites list
        // itself is reordered. For example, zaps 12, 3, 7 come out as 3, 7, 12.
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel channel1, Channel channel2) {
                return channel1.getZap() - channel2.getZap();
            }
        });
        Map<String, List<Program>> allPrograms = new HashMap<>();

        for (Channel channel : channels) {
            Set<Program> uniquePrograms = mPrograms.get(channel.getZap());
            if (uniquePrograms != null) {
                List<Program> programs = new ArrayList<>(uniquePrograms);
                Collections.sort(programs, new Comparator<Program>() {
                    @Override
                    public int compare(Program program1, Program program2) {
                        return program1.getStartTime().compareTo(program2.getStartTime());
                    }
                });
                // Programmes are keyed by composite id. A channel with no cached set still gets an
                // empty list, so every channel in the result has an entry.
                allPrograms.put(channel.getCompositeId(), programs);
            } else {
                allPrograms.put(channel.getCompositeId(), new ArrayList<Program>(0));
            }
        }
        return new Epg(channels, allPrograms);
    }

    public int getChannelPosition(int channelZap) {
        List<Channel> channels = mChannels;
        if (mShouldDisplayFavoriteChannelsOnly) {
            channels = ChannelsManager.INSTANCE.getFavoriteChannels();
        }
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel channel1, Channel channel2) {
                return channel1.getZap() - channel2.getZap();
            }
        });
        // Returns -1 when the channel is not in the list in use, for example a non-favourite zap
        // while the favourites filter is on.
        return channels.indexOf(ChannelsManager.INSTANCE.getChannelByZap(channelZap));
    }

    public int getChannelsNumber() {
        List<Channel> channels = mChannels;
        if (mShouldDisplayFavoriteChannelsOnly) {
            channels = ChannelsManager.INSTANCE.getFavoriteChannels();
        }

        return channels.size();
    }

    public Program getLiveProgramChannel(Channel channel) {
        if (channel != null) {
            Set<Program> uniquePrograms = mPrograms.get(channel.getZap());
            // Returns the first live programme met in hash-set iteration order. It returns null if
            // the channel is null, is not cached, or has no live programme.
            if (uniquePrograms != null && uniquePrograms.size() > 0) {
                for (Program program : uniquePrograms) {
                    if (ProgramHelper.isLive(program)) {
                        return program;
                    }
                }
            }
        }
        return null;
    }

    public boolean displayFavoriteChannelsOnly() {
        return mShouldDisplayFavoriteChannelsOnly;
    }

    public void toggleShouldDisplayFavoriteChannelsOnly() {
        // Flipping the flag changes which list getEpg, getChannelPosition and getChannelsNumber
        // use from their next call onward.
        mShouldDisplayFavoriteChannelsOnly = !mShouldDisplayFavoriteChannelsOnly;
    }
}
