/*
 * Phone grid of the channels currently on air, with filter and sort choices kept for the live hub
 * in FilterStateManager. Each filter or sort change stores the choice and calls refresh. refresh
 * reloads the live programs, sets GridAdapter's static most-popular flag and builds pages of six.
 * It then shows those pages and posts them on the default EventBus. The filter options are derived
 * from the programs loaded by the latest refresh.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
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

import org.greenrobot.eventbus.EventBus;

public class LiveChannelsFragment extends AbstractGridFragment{

    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    FiltersBehaviorForChannels filtersBehaviorForChannels;
    List<LiveProgram> mLivePrograms;

    public static LiveChannelsFragment newInstance() {
        return new LiveChannelsFragment();
    }

    /**
     * Restores the live hub's last filter and sort, defaulting to all channels ordered by channel
     * number when nothing is stored.
     */
    public LiveChannelsFragment() {
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE)!= null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE) : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE)!= null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE) : SortType.CHANNEL_NUMBER;
        filtersBehaviorForChannels = new FiltersBehaviorForChannels();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this grid as the all-live-TV screen through a field inherited from
        // AbstractGridFragment.
        isAllLiveTvScreen = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bottom switcher is hidden on this screen before refresh fills the grid.
        mViewHolder.bottomSwitcher.setVisibility(View.GONE);
        refresh();
    }

    private void refresh() {
        mLivePrograms = ProgramHelper.getLivePrograms();
        // Set through a static method, so the flag belongs to GridAdapter as a class rather than
        // to one adapter instance.
        if (mSelectedSortType == SortType.MOST_POPULAR) {
            GridAdapter.setIsSortByMostPopular(true);
        }else{
            GridAdapter.setIsSortByMostPopular(false);
        }

        // Pages hold six items each on the phone layout; the result is kept in the inherited
        // mGridPages.
        mGridPages = GridHelper.createFilteredAndSortedLivePrograms(mLivePrograms, mSelectedFilterType, mSelectedSortType, 6);
        setItems(mGridPages, false, GridItem.DescriptorType.NONE);

        // Posts the page list itself as the event, so subscribers receive the same list object
        // that was just shown.
        EventBus.getDefault().post(mGridPages);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.channel_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        // Saving the choice under the live hub before refreshing means the next instance of either
        // live channels fragment starts with it.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.LIVE, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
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
        // Offers channel number, category and most popular, each created with a true flag.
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
