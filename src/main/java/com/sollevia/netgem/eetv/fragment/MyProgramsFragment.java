/*
 * Shows the user's favourite programmes as a paged grid and rebuilds it only when the favourites
 * or their watching state change. A runnable posted in onStart calls refreshFromLocal at once and
 * then every minute. refreshFromLocal compares the manager's current list and SavedProgramsInfo
 * with the cached copies and, on any difference, stores them and calls updateGridView.
 * updateGridView filters and sorts the cached programmes into pages of at most six, hands them to
 * the base grid and publishes them on the default EventBus. Filter and sort changes are persisted
 * in FilterStateManager and rebuild the grid from the cache without reloading.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyProgramsFragment extends AbstractGridFragment {

    /**
     * Maximum items per page handed to GridHelper.createSortedProgramsGridPage.
     */
    public static final int MAX_ITEMS_PER_PAGE = 6;
    private static final long REFRESH_DELAY = 60 * 1000;

    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    /**
     * Snapshot of the list last used for the grid; each refresh compares the manager's list with
     * it, and its emptiness decides whether the ALL filter is enabled.
     */
    private List<FavoriteProgram> mFavoritePrograms;
    /**
     * Watching-state info from the last rebuild; it supplies the recording or replay favourites to
     * the grid and the enabled flags of the watched filters.
     */
    private FavoriteProgram.SavedProgramsInfo mRecordingReplayFavoriteInfos;

    public static MyProgramsFragment newInstance() {
        return new MyProgramsFragment();
    }

    public MyProgramsFragment() {
        // Restores this hub's stored filter and sort, defaulting to ALL and DATE.
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PROGRAMMES) != null
                ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PROGRAMMES) : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PROGRAMMES) != null
                ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PROGRAMMES) : SortType.DATE;
        mFavoritePrograms = new ArrayList<>();
        mRecordingReplayFavoriteInfos = new FavoriteProgram.SavedProgramsInfo();
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshFromLocal();
            getHandler().postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart posts the runnable, which then reposts itself every REFRESH_DELAY ms.
        getHandler().post(mRefreshRunnable);
    }

    private void refreshFromLocal() {
        final List<FavoriteProgram> favoritePrograms = FavoriteProgramsManager.INSTANCE.getFavoritePrograms();

        if (favoritePrograms != null && !favoritePrograms.isEmpty()) {
            // The watching-state info is built from the current list before any comparison, so a
            // change in watching state alone still triggers a rebuild.
            final FavoriteProgram.SavedProgramsInfo recordingReplayFavoriteInfos = FavoriteProgramsManager.updateRecordingReplaAndStartTimeInfosBeforeFilterFavorites(favoritePrograms);

            // The grid is rebuilt only if either one differs.
            final boolean favoriteProgramsUnchanged = favoritePrograms.equals(mFavoritePrograms);
            final boolean watchingStateUnchanged = recordingReplayFavoriteInfos.equals(mRecordingReplayFavoriteInfos);

            if (!favoriteProgramsUnchanged || !watchingStateUnchanged) {
                mRecordingReplayFavoriteInfos = recordingReplayFavoriteInfos;
                // The cached list is refilled in place rather than aliased, so the next equals
                // check compares against this snapshot and not against the manager's list.
                mFavoritePrograms.clear();
                mFavoritePrograms.addAll(favoritePrograms);

                updateGridView();
            }
        } else {
            // With no favourites the cache is cleared, which disables the ALL filter, and the
            // empty view is shown.
            mFavoritePrograms.clear();
            showEmptyView();
        }
    }

    private void updateGridView() {
        mGridPages = GridHelper.createSortedProgramsGridPage(ProgramHelper.convertWrappersInGridItems(mFavoritePrograms),
                mSelectedFilterType,
                mSelectedSortType,
                MAX_ITEMS_PER_PAGE,
                mRecordingReplayFavoriteInfos.getRecordingOrReplayFavorites());

        // Filtering can leave no pages even when favourites exist; the empty view is shown instead
        // of an empty grid.
        if (mGridPages == null || mGridPages.isEmpty()) {
            showEmptyView();
        } else {
            setItems(mGridPages, false, GridItem.DescriptorType.NONE, true);
            // The same page list given to the grid is posted on the default EventBus for its
            // subscribers.
            EventBus.getDefault().post(mGridPages);
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_programs_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_PROGRAMMES, mSelectedFilterType);
        // Rebuilds from the cached snapshot; the manager is not read again until the next timed
        // refresh.
        updateGridView();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.MY_PROGRAMMES, mSelectedSortType);
        updateGridView();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(4);

        // ALL is enabled whenever any favourite is cached; the other three filters follow the
        // flags in the cached watching-state info.
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL, !mFavoritePrograms.isEmpty()));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.UNWATCHED, mRecordingReplayFavoriteInfos.shouldEnableUnWatchedFilters()));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.PART_WATCHED, mRecordingReplayFavoriteInfos.shouldEnablePartWatchedFilters()));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.WATCHED, mRecordingReplayFavoriteInfos.shouldEnableWatchedFilters()));

        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        final List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(4);

        sortTypeWrappers.add(SortType.Wrapper.create(SortType.DATE, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CHANNEL, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.ALPHABETIC, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CATEGORY, true));

        return sortTypeWrappers;
    }

    @Override
    protected FilterType getSelectedFilterType() {
        return mSelectedFilterType;
    }

    @Override
    protected SortType getSelectedSortType() {
        return mSelectedSortType;
    }

    @Override
    protected boolean shouldShowAddButton() {
        return false;
    }

    @Override
    protected int getEmptyViewResourceId() {
        return R.layout.my_programs_empty_view;
    }
}
