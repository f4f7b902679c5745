/*
 * Shows the device's local photos and videos in a tablet grid and refreshes it once a minute while
 * the fragment is attached. The filter and sort choices are read from FilterStateManager at
 * construction and changed by the base class through onFilterTypeSelected and onSortTypeSelected.
 * Each change is written back to FilterStateManager before refresh rebuilds the grid. refresh
 * loads media for the chosen filter and sorts it into grid items. It then stores both choices in
 * preferences and updates the photo and video counters. A help button opens an information dialog
 * that names the active box.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.util.LocalMediaUtils;
import com.sollevia.netgem.eetv.fragment.dialogs.AddDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyPhotosAndVideosTabletFragment extends AbstractGridTabletFragment implements InformationDialogFragment.OnDialogButtonClickListener {

    /**
     * Period of the self-reposting refresh: 60 * 1000 = 60000 ms, one minute.
     */
    private static final long REFRESH_DELAY = 60 * 1000;
    /**
     * Request code handed to the help dialog; none of the button callbacks below act on it.
     */
    private static final int HELP_DIALOG_CODE = 1;

    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    /**
     * Set in onAttach and cleared in onDetach; refresh does nothing while it is false, so a
     * handler post that runs after detach never calls getString or getActivity.
     */
    private boolean mIsAttached;

    public static MyPhotosAndVideosTabletFragment newInstance() {
        return new MyPhotosAndVideosTabletFragment();
    }

    public MyPhotosAndVideosTabletFragment() {
        // Restores the last filter stored for this hub, falling back to ALL when none is stored;
        // the sort falls back to DATE the same way.
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PHOTOS) != null
                ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PHOTOS) : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PHOTOS) != null
                ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PHOTOS) : SortType.DATE;
    }

    /**
     * Runs refresh and then posts itself again after REFRESH_DELAY, so the single post from
     * onActivityCreated keeps the grid refreshing every minute on the handler's thread.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            getHandler().postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.helpButtonContainer.setVisibility(View.VISIBLE);

        // The box name is resolved once here and captured by the listener, so the help text keeps
        // this name until the activity is created again; with no active box the generic box string
        // is used.
        final String boxName = BoxManager.getInstance().getActiveBox() == null ? getResources().getString(R.string.ee_tv_box) :
                BoxManager.getInstance().getActiveBox().getFriendlyName();
        mViewHolder.helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(getResources().getString(R.string.help_my_photos_and_videos_title), getResources().getString(R.string.help_my_photos_and_videos_content, boxName),
                        getResources().getString(R.string.close), null, HELP_DIALOG_CODE);
            }
        });

        // Posting rather than calling directly makes the first refresh run on a later handler
        // turn, after onActivityCreated has returned.
        getHandler().post(mRefreshRunnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    private void refresh() {
        if(mIsAttached) {
            // Reset before loading; updateMediasNumber reads LocalMediaUtils' photo and video
            // counts only after the load below.
            LocalMediaUtils.resetNumbers();
            // Media for the current filter are grouped by the current sort; the true flag and
            // DescriptorType.NONE are passed through to the base class's setItems.
            setItems(GridHelper.createFilteredAndSortedLocalMedia(getLocalMedias(), mSelectedSortType, 9), true, GridItem.DescriptorType.NONE);
            // Both choices are stored as integers through FilterType.toInteger and
            // SortType.toInteger.
            PreferencesHelper.setLocalContentCurrentFilter(getActivity(), FilterType.toInteger(mSelectedFilterType));
            PreferencesHelper.setLocalContentCurrentSortType(getActivity(), SortType.toInteger(mSelectedSortType));
            updateMediasNumber();
        }
    }


    /**
     * Builds each counter text as count, space and localized noun, adding 's' for any count other
     * than one: a count of 1 keeps the bare noun, while 0 or 5 get the trailing 's'.
     */
    private void updateMediasNumber() {
        mViewHolder.nbMediasLayout.setVisibility(View.VISIBLE);

        StringBuffer photosText = new StringBuffer();

        photosText.append(LocalMediaUtils.getNbPhotos());
        photosText.append(' ');
        photosText.append(getString(R.string.my_localmedias_nb_photos));

        if(LocalMediaUtils.getNbPhotos() != 1) {
            photosText.append('s');
        }

        mViewHolder.nbPhotos.setText(photosText);

        StringBuffer videosText = new StringBuffer();

        videosText.append(LocalMediaUtils.getNbVideos());
        videosText.append(' ');
        videosText.append(getString(R.string.my_localmedias_nb_videos));

        if(LocalMediaUtils.getNbVideos() != 1) {
            videosText.append('s');
        }

        mViewHolder.nbVideos.setText(videosText);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_localmedias_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        mSelectedFilterType = selectedFilterType;
        // Saving the choice in FilterStateManager means a new instance of this fragment starts
        // with it; the grid is then reloaded.
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_PHOTOS, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.MY_PHOTOS, mSelectedSortType);

        refresh();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        // All three filters are always enabled here, whatever media are present.
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(3);

        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL, true));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.PHOTOS, true));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.VIDEOS, true));

        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(3);

        sortTypeWrappers.add(SortType.Wrapper.create(SortType.DATE, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.ALBUM, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.ALPHABETIC, true));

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
        // Returning false keeps the add container hidden for this hub.
        return false;
    }

    @Override
    protected int getAddTitleResourceId() {
        return R.string.grid_add_channels_title;
    }

    @Override
    protected String getAddDescription() {
        return getString(R.string.my_channels_count_format, ChannelsManager.INSTANCE.getFavoriteChannelZaps().size());
    }

    @Override
    public void onAddItemSelected(AddDialogFragment.AddItem addItem) {
        // Toggles the chosen channel's favourite state. If no favourites remain the empty view is
        // shown, otherwise the grid is refreshed, and only after that does the base class handle
        // the selection.
        ChannelsManager.INSTANCE.toggleFavoriteChannelId(addItem.getId());
        if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            showEmptyView();
        } else {
            refresh();
        }

        super.onAddItemSelected(addItem);
    }

    @Override
    protected List<AddDialogFragment.AddItem> getAddItems() {
        final List<Channel> channels = ChannelsManager.INSTANCE.getChannels();
        final Set<Integer> favoriteChannelIds = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();

        // One entry per channel, keyed by its zap number and marked selected when that zap is
        // among the favourite-channel keys.
        final List<AddDialogFragment.AddItem> addItems = new ArrayList<>(channels.size());

        for (Channel channel : channels) {
            addItems.add(AddDialogFragment.AddItem.create(channel.getZap(),channel.getName(),
                    favoriteChannelIds.contains(channel.getZap())));
        }

        return addItems;
    }

    @Override
    protected int getEmptyView() {
        return R.layout.my_channels_empty_view;
    }

    private ArrayList<LocalMedia> getLocalMedias() {
        ArrayList<LocalMedia> localMedias = null;
        // Picks the query by filter, passing the two localized date labels to LocalMediaUtils; any
        // filter other than ALL, PHOTOS or VIDEOS leaves the result null.
        switch (mSelectedFilterType) {
            case ALL:
                localMedias = LocalMediaUtils.getImagesAndVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
            case PHOTOS:
                localMedias = LocalMediaUtils.getImages(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
            case VIDEOS:
                localMedias = LocalMediaUtils.getVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
        }

        return localMedias;
    }

    public void showDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A dialog already shown under the "dialog" tag is removed in the same transaction, so
        // this path leaves only the new one on screen; addToBackStack lets Back reverse the
        // transaction.
        final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        InformationDialogFragment.newInstance(this, title, body, confirmString, cancelString, requestCode).show(ft, "dialog");
    }

    /**
     * The buttons of the dialogs shown here trigger no further action in this fragment.
     */
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {
    }
}
