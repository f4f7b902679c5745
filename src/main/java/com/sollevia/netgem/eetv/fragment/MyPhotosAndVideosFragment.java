/*
 * Shows the device's photos and videos in a filterable, sortable grid and reloads it every 60
 * seconds, but only while READ_EXTERNAL_STORAGE is granted. Every reload path goes through
 * checkPermissionAndRefresh. When permission is missing it asks the system, and
 * onRequestPermissionsResult either refreshes or closes the screen. A refresh resets the media
 * counters, builds the grid pages, posts them on the default EventBus, saves the filter and sort
 * to preferences and updates the photo and video counts. The filter and sort are also kept in
 * FilterStateManager under the MY_PHOTOS hub. A help button opens an information dialog that names
 * the active box.
 */
package com.sollevia.netgem.eetv.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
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

import org.greenrobot.eventbus.EventBus;

public class MyPhotosAndVideosFragment extends AbstractGridFragment implements InformationDialogFragment.OnDialogButtonClickListener {
    private static final long REFRESH_DELAY = 60000;
    /**
     * Both codes are 1, but one goes to dialog callbacks and the other to the permission callback,
     * so they never meet in the same switch.
     */
    private static final int HELP_DIALOG_CODE = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private FilterType mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PHOTOS) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.MY_PHOTOS) : FilterType.ALL;
    /**
     * Restores the last sort stored for this hub, or DATE if none has been stored, when the
     * fragment is constructed.
     */
    private SortType mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PHOTOS) != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.MY_PHOTOS) : SortType.DATE;

    /**
     * Every tick checks permission first. While permission is not granted, each tick asks for it
     * again instead of loading.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            checkPermissionAndRefresh();
            getHandler().postDelayed(this, REFRESH_DELAY);
        }
    };

    public static MyPhotosAndVideosFragment newInstance() {

        return new MyPhotosAndVideosFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.helpButton.setVisibility(View.VISIBLE);

        // The box name is resolved once here: the active box's friendly name, or the generic box
        // string when no box is active. The help text uses it every time it is shown.
        String boxName = BoxManager.getInstance().getActiveBox() == null ? getResources().getString(R.string.ee_tv_box) : BoxManager.getInstance().getActiveBox().getFriendlyName();

        mViewHolder.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as the cancel text gives a help dialog whose only button is close.
                showDialog(getResources().getString(R.string.help_my_photos_and_videos_title),
                        getResources().getString(R.string.help_my_photos_and_videos_content, boxName), getResources().getString(R.string.close), null, HELP_DIALOG_CODE);
                v.setSelected(true);
            }
        });
        getHandler().post(mRefreshRunnable);
    }

    private void checkPermissionAndRefresh() {
        if (checkExternalContentPermission()) {
            refresh();
        }
    }

    /**
     * Request permission to get photos & videos.
     *
     * @return true if permission is already granted, false otherwise (in this case the permission is requested).
     */
    public boolean checkExternalContentPermission() {
        // Returns false and starts an asynchronous request when permission is missing. The result
        // arrives in onRequestPermissionsResult, which does the refresh if it is granted.
        boolean permissionAlreadyGranted = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // No rationale is shown before requesting.
            }

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            permissionAlreadyGranted = true;
        }

        return permissionAlreadyGranted;
    }

    private void refresh() {
        // The counters are reset before loading, so the counts that updateMediasNumber reads
        // belong to this pass only.
        LocalMediaUtils.resetNumbers();
        // The filter goes to LocalMediaUtils as an integer, together with the localized "today"
        // and "this month" labels. The result is then sorted and split into pages.
        mGridPages = GridHelper.createFilteredAndSortedLocalMedia(LocalMediaUtils.getLocalMedias(FilterType.toInteger(mSelectedFilterType), getString(R.string.today_date_text),
                getString(R.string.this_month_date_text)), mSelectedSortType, 9);
        // The pages are kept in mGridPages, which is the same object posted to subscribers on the
        // default EventBus on the next line.
        setItems(mGridPages, true, GridItem.DescriptorType.NONE);
        EventBus.getDefault().post(mGridPages);

        // The filter and sort are also saved to preferences as integers, in addition to
        // FilterStateManager.
        PreferencesHelper.setLocalContentCurrentFilter(getActivity(), FilterType.toInteger(mSelectedFilterType));
        PreferencesHelper.setLocalContentCurrentSortType(getActivity(), SortType.toInteger(mSelectedSortType));

            updateMediasNumber();

    }

    private void updateMediasNumber() {
       
        // Shows the counts layout in place of the bottom switcher.
        mViewHolder.nbMediasLayout.setVisibility(View.VISIBLE);
        mViewHolder.bottomSwitcher.setVisibility(View.GONE);
        
        // Builds "N label" and adds an 's' unless the count is exactly 1. For example 0 gives "0
        // …s", 1 has no 's' and 3 gives "3 …s".
        StringBuffer photosText = new StringBuffer();
        photosText.append(LocalMediaUtils.getNbPhotos());
        photosText.append(' ');
        photosText.append(getString(R.string.my_localmedias_nb_photos));
        if (LocalMediaUtils.getNbPhotos() != 1) {
            photosText.append('s');
        }
        mViewHolder.nbPhotos.setText(photosText);
        
        StringBuffer videosText = new StringBuffer();
        videosText.append(LocalMediaUtils.getNbVideos());
        videosText.append(' ');
        videosText.append(getString(R.string.my_localmedias_nb_videos));
        if (LocalMediaUtils.getNbVideos() != 1) {
            videosText.append('s');
        }
        mViewHolder.nbVideos.setText(videosText);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.my_localmedias_title;
    }

    @Override
    protected void onFilterTypeSelected(final FilterType selectedFilterType) {
        // The choice is saved before reloading, and the reload happens only if permission is held.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.MY_PHOTOS, mSelectedFilterType);
        checkPermissionAndRefresh();
    }


    @Override
    protected void onSortTypeSelected(final SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.MY_PHOTOS, mSelectedSortType);
        checkPermissionAndRefresh();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        // Three filters, all enabled: everything, photos only and videos only.
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(3);
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL, true));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.PHOTOS, true));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.VIDEOS, true));
        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        final List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(3);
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
    protected boolean shouldShowAddButton() {
        // This screen never shows an add button.
        return false;
    }

    @Override
    protected List<AddDialogFragment.AddItem> getAddItems() {
        // Lists every channel with its favourite state, the same way as the channels screen, using
        // the zap number as the id.
        final List<Channel> channels = ChannelsManager.INSTANCE.getChannels();
        final Set<Integer> favoriteChannelIds = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();

        final List<AddDialogFragment.AddItem> addItems = new ArrayList<>(channels.size());

        for (final Channel channel : channels) {
            addItems.add(AddDialogFragment.AddItem.create(channel.getZap(), channel.getName(), favoriteChannelIds.contains(channel.getZap())));
        }

        return addItems;
    }

    @Override
    public void onAddItemSelected(final AddDialogFragment.AddItem addItem) {

        // Toggles the channel's favourite state. If no favourites remain, the empty view is shown;
        // otherwise the media grid is reloaded through the permission check.
        ChannelsManager.INSTANCE.toggleFavoriteChannelId(addItem.getId());

        if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            showEmptyView();
        } else {
            checkPermissionAndRefresh();
        }

    }

    @Override
    protected int getEmptyViewResourceId() {
        return R.layout.my_channels_empty_view;
    }

    /**
     * Picks a loader by the current filter. Any filter other than ALL, PHOTOS or VIDEOS leaves the
     * result null.
     */
    private ArrayList<LocalMedia> getLocalMedias() {
        ArrayList<LocalMedia> output = null;
        switch (mSelectedFilterType) {
            case ALL:
                output = LocalMediaUtils.getImagesAndVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
            case PHOTOS:
                output = LocalMediaUtils.getImages(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
            case VIDEOS:
                output = LocalMediaUtils.getVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                break;
        }
        return output;
    }

    /**
     * The help dialog only needs closing, so its button callbacks do nothing.
     */
    @Override
    public void onPositiveButtonClick(final int requestCode,  @Nullable final Bundle args) {

    }

    @Override
    public void onMiddleButtonClick(final int requestCode, @Nullable final Bundle args) {

    }

    @Override
    public void onNegativeButtonClick(final int requestCode, @Nullable final Bundle args) {

    }

    /**
     * Show a Dialog with all the information you need and buttons choice of acceptance and choice of refusal
     *
     * @param title                   Pop-up Title
     * @param body                    Pop-up Body
     * @param confirmString           Acceptance button text
     * @param cancelString            Refuse button text
     * @param requestCode             Pop-up ID
     */
    public void showDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        // Removes any dialog already shown under the "dialog" tag in the same transaction that
        // shows the new one, so only one is visible. The transaction is added to the back stack,
        // so Back dismisses it.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment prev = getFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        final InformationDialogFragment infoDialog;
        infoDialog = InformationDialogFragment.newInstance(this, title, body, confirmString, cancelString, requestCode);
        infoDialog.show(ft, "dialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only this fragment's storage request is handled. A grant triggers a refresh at once,
        // without waiting for the next timed tick.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    refresh();

                } else {

                    // Permission denied: close the screen.
                    getActivity().finish();
                    // The toast is built from the application context rather than from the
                    // activity that was just told to finish.
                    Toast.makeText(CoreManager.getInstance().getApplicationContext(), R.string.permission_error_msg, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
