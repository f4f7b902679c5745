/*
 * Builds the channel filter options, each wrapped with a flag for whether it applies to the stored
 * live programs. Four wrappers come back in a fixed order: ALL, RESTART, HD, TRENDING_ON_TWITTER.
 * The one-argument overload replaces the stored list, ignoring null, then delegates.
 */
package com.sollevia.netgem.eetv.behavior;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.model.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FiltersBehaviorForChannels implements GridBehaviorInterface.Filter {

    public CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();
    protected List<LiveProgram> mLivePrograms = new ArrayList<>();

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>();
        final boolean hasTrendingProgram = mCurrentTrendingProgramsManagerInstance.hasTrendingPrograms(mLivePrograms);
        // ALL is enabled whenever at least one program is stored.
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL, !mLivePrograms.isEmpty()));
        final List<LiveProgram> livePrograms = ProgramHelper.getCatchupLivePrograms(mLivePrograms);
        // RESTART is enabled only if the catch-up subset has at least one entry.
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.RESTART, livePrograms.size() > 0));

        boolean hasHDLiveChannel = false;
        // Stops at the first non-null HD program; null entries are skipped, so a list of only
        // nulls leaves HD disabled.
        for (int i = 0; i < mLivePrograms.size(); i++) {
            final LiveProgram liveProgram = mLivePrograms.get(i);
            if (liveProgram != null && liveProgram.isHD()) {
                hasHDLiveChannel = true;
                break;
            }
        }

        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.HD, hasHDLiveChannel));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.TRENDING_ON_TWITTER, hasTrendingProgram));

        return filterTypeWrappers;
    }

    /**
     * The list is kept by reference; a null argument keeps the previous list, so calling with a
     * list and then with null reuses the earlier list.
     */
    public List<FilterType.Wrapper> getFilterTypes(List<LiveProgram> livePrograms) {
        if (livePrograms != null) {
            mLivePrograms = livePrograms;
        }
        return getFilterTypes();
    }
}
