/*
 * Tablet counterpart of the live channels grid: it uses the same stored filter and sort state
 * under the live hub and the same refresh on every choice, but its pages are sized to the
 * nine-item tablet page. refresh sets the most-popular flag on both GridTabletAdapter and
 * GridAdapter, builds the pages with GridHelper and hands them to the inherited setItems. Unlike
 * the phone version, it posts no event and hides no switcher.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.adapter.GridTabletAdapter;
import com.sollevia.netgem.eetv.behavior.FiltersBehaviorForChannels;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelsTabletFragment extends AbstractGridTabletFragment {

    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    FiltersBehaviorForChannels filtersBehaviorForChannels;
    List<LiveProgram> mLivePrograms;

    public static LiveChannelsTabletFragment newInstance() {
        return new LiveChannelsTabletFragment();
    }

    /**
     * Reads the same live hub state as LiveChannelsFragment, so a choice made on one layout
     * carries over to the other; with nothing stored, it shows all channels by channel number.
     */
    public LiveChannelsTabletFragment() {
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE) : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE) != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE) : SortType.CHANNEL_NUMBER;
        filtersBehaviorForChannels = new FiltersBehaviorForChannels();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this grid as the all-live-TV screen through a field inherited from
        // AbstractGridTabletFragment.
        isAllLiveTvScreen = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    private void refresh() {
        mLivePrograms = ProgramHelper.getLivePrograms();
        // Sets the flag on both adapter classes through static setters, so it is not tied to any
        // one adapter instance.
        if (mSelectedSortType == SortType.MOST_POPULAR) {
            GridTabletAdapter.setIsSortByMostPopular(true);
            GridAdapter.setIsSortByMostPopular(true);
        }else{
            GridTabletAdapter.setIsSortByMostPopular(false);
            GridAdapter.setIsSortByMostPopular(false);
        }
        // The page size is GridMasterPageFragment.NUMBER_OF_ITEMS_PER_PAGE, nine, matching the
        // three-by-three page that fragment lays out.
        setItems(GridHelper.createFilteredAndSortedLivePrograms(mLivePrograms, mSelectedFilterType, mSelectedSortType, GridMasterPageFragment.NUMBER_OF_ITEMS_PER_PAGE), false, GridItem.DescriptorType.NONE);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.channel_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        // Saved before refresh, so the choice outlives this fragment and is read by the next
        // constructor of either live channels fragment.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.LIVE, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        // Same persistence as the filter: the live hub's sort state is shared with the phone
        // fragment.
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.LIVE, mSelectedSortType);
        refresh();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        // Built from mLivePrograms as of the latest refresh; before the first refresh, that field
        // is null.
        return filtersBehaviorForChannels.getFilterTypes(mLivePrograms);
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        // Same three options as the phone screen, each created with a true flag.
        final List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(3);
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CHANNEL_NUMBER, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CATEGORY, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.MOST_POPULAR, true));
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
}
