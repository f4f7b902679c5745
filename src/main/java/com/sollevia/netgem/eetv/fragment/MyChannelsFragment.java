/*
 * Shows a grid of the live programs on the user's favourite channels, rebuilt every 60 seconds and
 * after any filter, sort or favourite change. The chosen filter and sort are kept per hub in
 * FilterStateManager, so they survive a new instance. The add dialog lists all channels with
 * favourites checked, and each selection toggles one favourite. After the first toggle that leaves
 * at least one favourite, a one-time information dialog is shown. Its positive button opens a name
 * editor, and the name it saves is stored under the paired box id.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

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

import org.greenrobot.eventbus.EventBus;

public class MyChannelsFragment extends AbstractGridFragment implements InformationDialogFragment.OnDialogButtonClickListener, EditNameDialogFragment.OnSaveTvNameListener {

    private static final int ASK_FOR_CUSTOM_NAME = 0x43;        // Request code of the first-time name dialog

    private static final long REFRESH_DELAY = 60000;

    /**
     * Restores the last stored filter for this hub, falling back to ALL. The sort below falls back
     * to CHANNEL_NUMBER.
     */
    private FilterType mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_CHANNELS) != null ?
            FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_CHANNELS) : FilterType.ALL;
    private SortType mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_CHANNELS) != null ?
            FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_CHANNELS) : SortType.CHANNEL_NUMBER;


    private String mTvName;
    private String mIdentifier;
    /**
     * Only updated when refresh() finds programs and favourites, so after an empty refresh
     * getFilterTypes() still works from the previous list, or from null before any data.
     */
    List<LiveProgram> mFavoriteLivePrograms;
    FiltersBehaviorForChannels filtersBehaviorForChannels = new FiltersBehaviorForChannels();

    public static MyChannelsFragment newInstance() {
        return new MyChannelsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getHandler().post(mRefreshRunnable);
    }

    /**
     * Refreshes now, then reposts itself every REFRESH_DELAY milliseconds.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            getHandler().postDelayed(this, REFRESH_DELAY);
        }
    };


    private void refresh() {

        // The click listener is replaced on every refresh. Each tap opens the wrapped program in
        // the player as live content.
        setGridItemClickListener(new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(GridItem gridItem) {
                Intent intent = VideoPlayerActivity.makeIntent(getActivity(), ProgramType.LIVE, gridItem.getWrappedProgram());
                startActivity(intent);
            }
        });

        List<LiveProgram> livePrograms = ProgramHelper.getLivePrograms();
        // The empty view is shown if there are no live programs at all, or if no channel is a
        // favourite.
        if (livePrograms.isEmpty() || ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            showEmptyView();
        } else {
            mFavoriteLivePrograms = ProgramHelper.filterForFavoriteChannels(livePrograms);
            // Applies the selected filter and sort to the favourite programs, passing 6 as the
            // last argument, and keeps the result in mGridPages.
            mGridPages = GridHelper.createFilteredAndSortedLivePrograms(mFavoriteLivePrograms, mSelectedFilterType, mSelectedSortType, 6);
            setItems(mGridPages, false, GridItem.DescriptorType.NONE);
            // The same pages are also published on the default EventBus for any subscribers.
            EventBus.getDefault().post(mGridPages);
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_channels_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        // Saved to FilterStateManager before refresh(), so a recreated fragment starts with this
        // filter.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_CHANNELS, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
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
        // Offers three fixed sort options.
        List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(3);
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
    protected boolean shouldShowAddButton() {
        return true;
    }

    @Override
    protected List<AddDialogFragment.AddItem> getAddItems() {
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels();
        Set<Integer> favoriteChannelZaps = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();

        // Builds one entry per channel, keyed by zap number, and marks it as selected when that
        // zap is already a favourite.
        List<AddDialogFragment.AddItem> addItems = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            addItems.add(AddDialogFragment.AddItem.create(channel.getZap(), channel.getName(), favoriteChannelZaps.contains(channel.getZap())));
        }
        return addItems;
    }

    @Override
    public void onAddItemSelected(AddDialogFragment.AddItem addItem) {
        // Toggles the favourite, then decides from the updated set: an empty set shows the empty
        // view without refreshing.
        ChannelsManager.INSTANCE.toggleFavoriteChannelId(addItem.getId());
        if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            showEmptyView();
        } else {
            if (!PreferencesHelper.isPrivateNamePopUpShowed(getContext(), "PREFS_SET_NAME_POPUP_SHOWED")) {
                // The flag is stored right after the dialog is shown, so closing it without
                // choosing still prevents it from showing again.
                showFirstTimePopUp();
                PreferencesHelper.setPrivateNamePopUpState(getContext(), "PREFS_SET_NAME_POPUP_SHOWED", true);
            }
            refresh();
        }
    }

    private void showFirstTimePopUp() {
        InformationDialogFragment
                .newInstance(this, getString(R.string.my_tv), getString(R.string.set_tv_name_text), getString(R.string.set_tv_name_btn),
                        getString(R.string.close), ASK_FOR_CUSTOM_NAME)
                .show(getFragmentManager(), "Dialog");
    }

    /**
     * Picks the key the name is stored under: the last paired box id, or "PREFS_UNDEFINED_BOX"
     * when no box was paired. The dialog starts with the stored name, or the default "my TV"
     * string when none is stored.
     */
    private void updateTvName() {
        String lastBoxId = PreferencesHelper.getLastPairedBox(getActivity());
        if (lastBoxId == null) {
            String undefinedBoxName = PreferencesHelper.getUndefinedBoxName(getActivity());
            if (undefinedBoxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = undefinedBoxName;
            }
            mIdentifier = "PREFS_UNDEFINED_BOX";
        } else {
            mIdentifier = lastBoxId;
            String boxName = PreferencesHelper.getBoxNameFromId(getActivity(), lastBoxId);
            if (boxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = boxName;
            }
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EditNameDialogFragment.newInstance(this, mTvName, mIdentifier).show(ft, "nameDialog");
    }


    @Override
    protected int getEmptyViewResourceId() {
        return R.layout.my_channels_empty_view;
    }

    @Override
    public void onSaveTvName(String newName, String identifier) {
        mTvName = newName;
        PreferencesHelper.updateBoxNameForId(getActivity(), identifier, mTvName);
    }

    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle extras) {
        // Only the first-time name dialog's request code is handled. Any other code is ignored.
        switch (requestCode) {
            case ASK_FOR_CUSTOM_NAME: {
                updateTvName();
                break;
            }
        }
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle extras) {

    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle extras) {

    }

}
