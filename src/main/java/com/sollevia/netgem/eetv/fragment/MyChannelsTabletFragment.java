/*
 * Shows a grid of live programs on the user's favourite channels and reloads it every 60 seconds
 * through a self-rescheduling runnable on the fragment's handler. The chosen filter and sort are
 * kept in FilterStateManager under the MY_CHANNELS hub, so a new instance starts with the last
 * selection. The add dialog lists every channel and toggles favourites by zap number. The first
 * time a favourite is added, an information dialog offers to name the TV; its positive button
 * opens a name editor, and the name it returns is saved in preferences under the paired box id or
 * "PREFS_UNDEFINED_BOX".
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.behavior.FiltersBehaviorForChannels;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.fragment.dialogs.AddDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.EditNameDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyChannelsTabletFragment extends AbstractGridTabletFragment implements InformationDialogFragment.OnDialogButtonClickListener, EditNameDialogFragment.OnSaveTvNameListener {
    /**
     * Refresh period in milliseconds: 60000 ms is one minute between grid reloads.
     */
    private static final long REFRESH_DELAY = 60000;
    /**
     * Request code given to the first-time information dialog; onPositiveButtonClick matches it
     * before opening the name editor.
     */
    private static final int ASK_FOR_CUSTOM_NAME = 67;
    /**
     * Favourite-channel live programs from the last refresh that found data. It is assigned only
     * in that branch of refresh, and getFilterTypes builds its options from it.
     */
    List<LiveProgram> mFavoriteLivePrograms;
    FiltersBehaviorForChannels filtersBehaviorForChannels = new FiltersBehaviorForChannels();
    /**
     * Read while the fragment is constructed, so each new instance restores the last stored filter
     * for this hub, or ALL if none has been stored.
     */
    private FilterType mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_CHANNELS) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_CHANNELS) : FilterType.ALL;
    private SortType mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_CHANNELS) != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_CHANNELS) : SortType.CHANNEL_NUMBER;
    private String mTvName;
    private String mIdentifier;
    /**
     * Each run refreshes and then posts itself again, so one post in onActivityCreated starts a
     * reload every REFRESH_DELAY milliseconds.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            getHandler().postDelayed(this, REFRESH_DELAY);
        }
    };

    public static MyChannelsTabletFragment newInstance() {
        return new MyChannelsTabletFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.addContainerSeparator.setVisibility(View.VISIBLE);
        // The first refresh goes through the handler rather than being called directly, so it runs
        // after onActivityCreated returns and then starts the repeating cycle.
        getHandler().post(mRefreshRunnable);
    }

    private void refresh() {
        final List<LiveProgram> livePrograms = ProgramHelper.getLivePrograms();
        // Skips all view work when the view holder is null, for example when a timed run comes
        // without a view.
        if (mViewHolder != null) {
            // The grid is filled only when there are live programs and at least one favourite. If
            // either list is empty, it shows the empty view and the big info text instead.
            if (!livePrograms.isEmpty() && !ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
                mViewHolder.channelInfosBigText.setVisibility(View.GONE);
                mFavoriteLivePrograms = ProgramHelper.filterForFavoriteChannels(livePrograms);
                // The click listener is set again on every successful refresh. Tapping a cell
                // opens the player in LIVE mode with the program that the grid item wraps.
                setGridItemClickListener(new GridAdapter.OnGridItemClickListener() {
                    @Override
                    public void onGridItemClick(final GridItem gridItem) {
                        final Intent intent = VideoPlayerActivity.makeIntent(getActivity(), ProgramType.LIVE, gridItem.getWrappedProgram());
                        startActivity(intent);
                    }
                });
                // The favourite programs are filtered and sorted by the current selection before
                // they reach the grid, with no descriptor on the cells.
                setItems(GridHelper.createFilteredAndSortedLivePrograms(mFavoriteLivePrograms, mSelectedFilterType, mSelectedSortType, 9), false, GridItem.DescriptorType.NONE);
            } else {
                showEmptyView();
                mViewHolder.channelInfosBigText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_channels_title;
    }

    @Override
    protected void onFilterTypeSelected(final FilterType selectedFilterType) {
        // Saving the choice before refresh makes the grid show it at once and lets the next
        // instance start with it.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_CHANNELS, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(final SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.MY_CHANNELS, mSelectedSortType);
        refresh();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        return filtersBehaviorForChannels.getFilterTypes(mFavoriteLivePrograms);
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        // Offers three sort orders, all enabled.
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

    @Override
    protected boolean shouldShowAddContainer() {
        return true;
    }

    @Override
    protected int getAddTitleResourceId() {
        return R.string.grid_add_channels_title;
    }

    @Override
    protected String getAddDescription() {
        // The add container's text shows how many channels are favourites now.
        return getString(R.string.my_channels_count_format, ChannelsManager.INSTANCE.getFavoriteChannelZaps().size());
    }

    @Override
    public void onAddItemSelected(final AddDialogFragment.AddItem addItem) {

        // Toggles the picked channel's favourite state. With no favourites left, only a refresh is
        // needed, which then shows the empty view. Otherwise the naming pop-up is shown once,
        // guarded by a preference flag that is set straight after.
        ChannelsManager.INSTANCE.toggleFavoriteChannelId(addItem.getId());
        if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            refresh();
        } else if (!PreferencesHelper.isPrivateNamePopUpShowed(getContext(), "PREFS_SET_NAME_POPUP_SHOWED")) {
            showFirstTimePopUp();
            PreferencesHelper.setPrivateNamePopUpState(getContext(), "PREFS_SET_NAME_POPUP_SHOWED", true);
            refresh();
        } else {
            refresh();
        }
        // The superclass handler runs after the favourite list and the grid have been updated.
        super.onAddItemSelected(addItem);
    }


    private void showFirstTimePopUp() {
        // Passing this fragment and ASK_FOR_CUSTOM_NAME sends the dialog's button callbacks to
        // onPositiveButtonClick and the methods after it.
        final InformationDialogFragment informationDialogFragment = InformationDialogFragment.newInstance(this, getString(R.string.my_tv), getString(R.string.set_tv_name_text), getString(R.string.set_tv_name_btn), getString(R.string.close), ASK_FOR_CUSTOM_NAME);
        informationDialogFragment.show(getFragmentManager(), "Dialog");
    }

    /**
     * Works out the current name and the preference key, then opens the editor. If no box has been
     * paired, the key is "PREFS_UNDEFINED_BOX" and the stored undefined-box name is used.
     * Otherwise the box id is the key and that box's stored name is used. In both cases the my_tv
     * string is the fallback.
     */
    private void updateTvName() {
        final String lastBoxId = PreferencesHelper.getLastPairedBox(getActivity());
        if (lastBoxId == null) {
            final String undefinedBoxName = PreferencesHelper.getUndefinedBoxName(getActivity());
            if (undefinedBoxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = undefinedBoxName;
            }
            mIdentifier = "PREFS_UNDEFINED_BOX";

        } else {
            mIdentifier = lastBoxId;
            final String boxName = PreferencesHelper.getBoxNameFromId(getActivity(), lastBoxId);
            if (boxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = boxName;
            }
        }
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The editor gets the identifier so that onSaveTvName receives it back and saves the name
        // under the same key.
        final EditNameDialogFragment newFragment = EditNameDialogFragment.newInstance(this, mTvName, mIdentifier);
        newFragment.show(ft, "nameDialog");
    }


    @Override
    protected List<AddDialogFragment.AddItem> getAddItems() {
        // Builds one entry per channel, using its zap as the id that onAddItemSelected toggles. An
        // entry is marked selected when that zap is already a key in the favourites map.
        final List<Channel> channels = ChannelsManager.INSTANCE.getChannels();
        final Set<Integer> favoriteChannelIds = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();

        final List<AddDialogFragment.AddItem> addItems = new ArrayList<>(channels.size());

        for (final Channel channel : channels) {
            addItems.add(AddDialogFragment.AddItem.create(channel.getZap(), channel.getName(), favoriteChannelIds.contains(channel.getZap())));
        }

        return addItems;
    }

    @Override
    protected int getEmptyView() {
        return R.layout.my_channels_empty_view;
    }

    @Override
    public void onSaveTvName(String newName, String identifier) {
        // Saves the new name under the identifier the dialog returns, which is the one
        // updateTvName passed in.
        mTvName = newName;
        PreferencesHelper.updateBoxNameForId(getActivity(), identifier, mTvName);
    }

    @Override
    public void onPositiveButtonClick(final int requestCode,  @Nullable final Bundle args) {
        // Only the naming pop-up's request code leads to an action; any other code is ignored.
        switch (requestCode) {
            case ASK_FOR_CUSTOM_NAME:
                updateTvName();
                break;
            default:
                break;
        }
    }

    /**
     * The naming pop-up's other buttons just close it, so these callbacks do nothing.
     */
    @Override
    public void onMiddleButtonClick(final int requestCode,  @Nullable final Bundle args) {

    }

    @Override
    public void onNegativeButtonClick(final int requestCode,  @Nullable final Bundle args) {
    }
}
