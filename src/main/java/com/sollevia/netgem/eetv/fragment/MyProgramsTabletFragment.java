/*
 * Tablet grid of the user's favourite programmes, rebuilt only when the manager's favourites or
 * their watching-state info differ from the cached copies. A runnable posted in onStart runs
 * refreshFromLocal and then setupFavoriteProgramsUi at once and every minute after.
 * setupFavoriteProgramsUi updates the programme counter below the grid. updateGridView filters and
 * sorts the cached programmes into pages of at most six and passes them straight to the base grid.
 * Filter and sort changes are persisted in FilterStateManager and rebuild the grid from the cache.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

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
import java.util.Locale;

public class MyProgramsTabletFragment extends AbstractGridTabletFragment {

    /**
     * Maximum items per page handed to GridHelper.createSortedProgramsGridPage.
     */
    public static final int MAX_ITEMS_PER_PAGE = 6;
    private static final long REFRESH_DELAY = 60 * 1000;

    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    /**
     * Replaced by a fresh copy on each change, so later equals checks compare against the last
     * snapshot; it starts empty, which keeps the ALL filter disabled until favourites arrive.
     */
    private List<FavoriteProgram> mFavoritePrograms;
    private FavoriteProgram.SavedProgramsInfo mRecordingReplayFavoriteInfos;

    public static MyProgramsTabletFragment newInstance() {
        return new MyProgramsTabletFragment();
    }

    public MyProgramsTabletFragment() {
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PROGRAMMES) != null
                ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PROGRAMMES) : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PROGRAMMES) != null
                ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PROGRAMMES) : SortType.DATE;
        mFavoritePrograms = new ArrayList<>(0);
        mRecordingReplayFavoriteInfos = new FavoriteProgram.SavedProgramsInfo();
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshFromLocal();
            // The counter is updated on every tick, even when refreshFromLocal left the grid
            // unchanged.
            setupFavoriteProgramsUi();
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
        getHandler().post(mRefreshRunnable);
    }

    private void refreshFromLocal() {
        final List<FavoriteProgram> favoritePrograms = FavoriteProgramsManager.INSTANCE.getFavoritePrograms();

        if (favoritePrograms != null && !favoritePrograms.isEmpty()) {
            // The watching-state info is built before the comparison, so a change in watching
            // state alone still rebuilds the grid.
            final FavoriteProgram.SavedProgramsInfo recordingReplayFavoriteInfos = FavoriteProgramsManager.updateRecordingReplaAndStartTimeInfosBeforeFilterFavorites(favoritePrograms);

            // The grid is rebuilt only if either differs.
            final boolean favoriteProgramsUnchanged = favoritePrograms.equals(mFavoritePrograms);
            final boolean watchingStateUnchanged = recordingReplayFavoriteInfos.equals(mRecordingReplayFavoriteInfos);

            if (!favoriteProgramsUnchanged || !watchingStateUnchanged) {
                mRecordingReplayFavoriteInfos = recordingReplayFavoriteInfos;
                // A new copy rather than the manager's own list keeps the snapshot fixed for the
                // next comparison.
                mFavoritePrograms = new ArrayList<>(favoritePrograms);

                updateGridView();
            }
        } else {
            // Clearing disables the ALL filter; the counter is still updated after this call
            // returns.
            mFavoritePrograms.clear();
            showEmptyView();
        }
    }

    private void updateGridView() {
        // The pages go straight to setItems, with no empty check and no EventBus post.
        setItems(GridHelper.createSortedProgramsGridPage(ProgramHelper.convertWrappersInGridItems(mFavoritePrograms),
                mSelectedFilterType,
                mSelectedSortType,
                MAX_ITEMS_PER_PAGE,
                mRecordingReplayFavoriteInfos.getRecordingOrReplayFavorites()), false, GridItem.DescriptorType.NONE, true);
    }

    private void setupFavoriteProgramsUi() {
        // Counts the manager's current list rather than the cached snapshot.
        final int number = FavoriteProgramsManager.INSTANCE.getFavoritePrograms().size();

        mViewHolder.bottomInfosSwitcher.setDisplayedChild(4);
        // The large text is visible only when the count is zero.
        mViewHolder.programInfosBigText.setVisibility(number == 0 ? View.VISIBLE : View.GONE);

        // The plural 's' is added for any count but one: 0 gives "0 programmes", 1 gives "1
        // programme" and 7 gives "7 programmes".
        final String text = String.format(Locale.getDefault(), "%s programme%s", number, number != 1 ? "s" : "");
        mViewHolder.programInfos.setText(text);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_programs_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_PROGRAMMES, mSelectedFilterType);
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
        // cached watching-state flags.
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
    protected boolean shouldShowAddContainer() {
        return false;
    }

    @Override
    protected int getEmptyView() {
        return R.layout.my_programs_empty_view;
    }
}
