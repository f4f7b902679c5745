/*
 * Builds a personal TV hub screen with up to three rows of thumbnail vignettes: favorite programs
 * filtered for recording or replay, live programs on favorite channels, and local photos and
 * videos once storage read permission is granted. Each program row is built by first loading the
 * shared fields allPrograms, allProgramsCount, vignettesToDisplay and
 * mOnGridProgramItemClickListener, then calling manageProgramsVignettes, which reads them, so
 * those assignments must come first. onActivityCreated builds the rows once and starts a handler
 * loop that refreshes them every 20 seconds, and onResume runs the same refresh. A refresh rebinds
 * existing vignettes in place, or clears and rebuilds them when the count differs.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MyChannelsActivity;
import com.sollevia.netgem.eetv.activity.MyPhotosAndVideosActivity;
import com.sollevia.netgem.eetv.activity.MyProgramsActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.util.LocalMediaUtils;
import com.sollevia.netgem.eetv.fragment.AbstractHubsFragment;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammePersonalTvView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonalTvHubFragment extends BaseFragment {

    /**
     * 20 * 1000 = 20000 ms between two runs of mUpdateVignettesRunnable.
     */
    private static final long REFRESH_DELAY = 20 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Request code that lets onRequestPermissionsResult match the answer to the storage read
     * request made in checkExternalContentPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Listener given to each program vignette when it is created; it is switched between the
     * series-card and live-player listeners before each row is built, so a vignette keeps
     * whichever one was current at its creation.
     */
    private View.OnClickListener mOnGridProgramItemClickListener;
    private ViewHolder mViewHolder;
    /**
     * allPrograms, allProgramsCount and vignettesToDisplay are shared inputs for
     * manageProgramsVignettes and createViews, overwritten for the programs row and then again for
     * the channels row.
     */
    private List<GridItem> allPrograms;
    private int allProgramsCount;
    /**
     * Last result of checkExternalContentPermission or of the permission callback; the periodic
     * refresh only touches the photos row when it is true.
     */
    private boolean isReadExternalContentPermissionGranted;
    private List<GridItem> vignettesToDisplay;
    /**
     * Evaluated once when the class is initialised: 3 vignettes per row on a tablet, 1 otherwise.
     */
    private static final int MAX_NB_OF_ITEMS = AppManager.getInstance().isTablet() ? 3 : 1;

    /**
     * Opens the series card for the program wrapped by the clicked vignette; views of any other
     * type are ignored.
     */
    private View.OnClickListener mOnGridMyProgramItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof VignetteProgrammeView) {
                startActivity(SeriesCardActivity.makeIntent(getContext(), ((VignetteProgrammeView) v).getGridItem().getWrappedProgram()));
            }
        }
    };

    /**
     * Starts live playback of the program wrapped by the clicked vignette.
     */
    private View.OnClickListener mOnGridChannelItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof VignetteProgrammeView) {
                startActivity(VideoPlayerActivity.makeIntent(getActivity(), ProgramType.LIVE, ((VignetteProgrammeView) v).getGridItem().getWrappedProgram()));
            }
        }
    };

    private View.OnClickListener mOnLocalItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof VignetteLocalmediaView) {
                // Local media is queried again at click time, with the localized "today" and "this
                // month" labels, rather than reusing the list the vignettes were built from.
                List<LocalMedia> localMedias = LocalMediaUtils.getImagesAndVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                localMedias = GridHelper.sortLocalMediaByDate(localMedias);
                // Position of the clicked item in the date-sorted list; it is passed with
                // SortType.DATE so the player receives an index that matches that order.
                int index = localMedias.indexOf(((VignetteLocalmediaView) v).getGridItem());
                startActivity(VideoPlayerActivity.makeIntent(getActivity(), ProgramType.LOCALMEDIA, index, SortType.DATE));
            }
        }
    };

    public static PersonalTvHubFragment newInstance() {
        return new PersonalTvHubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provisional value; onActivityCreated overwrites it before any row is built.
        allProgramsCount = ChannelsManager.INSTANCE.getFavoriteChannelsCount();

        // Only a parent of type AbstractHubsFragment is asked to change its layout margins.
        if (getParentFragment() instanceof AbstractHubsFragment) {
            ((AbstractHubsFragment) getParentFragment()).updateLayoutMargin(0, -1, 0, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personal_tv_layout, container, false);
        mViewHolder = new ViewHolder();

        // Views are cached once here; icon and title ids repeat in several sub-layouts, so those
        // lookups are made inside the right wrapper or button.
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.displayAllFavoriteProgramsButton = v.findViewById(R.id.my_programmes_button);
        mViewHolder.myChannelsWrapper = (ViewGroup) v.findViewById(R.id.my_channels_wrapper);
        mViewHolder.myChannelsIcon = mViewHolder.myChannelsWrapper.findViewById(R.id.icon);
        mViewHolder.myFavoriteProgramsWrapper = (ViewGroup) v.findViewById(R.id.my_programmes_wrapper);
        mViewHolder.myProgramssIcon = mViewHolder.myFavoriteProgramsWrapper.findViewById(R.id.icon);
        mViewHolder.myFavoriteProgramsTitle = (TextView) mViewHolder.myFavoriteProgramsWrapper.findViewById(R.id.title);
        mViewHolder.displayAllFavoriteChannelsButton = v.findViewById(R.id.my_channels_button);
        mViewHolder.myChannelsButtonTitle = (TextView) mViewHolder.displayAllFavoriteChannelsButton.findViewById(R.id.title);
        mViewHolder.myPhotosAndVideosWrapper = (ViewGroup) v.findViewById(R.id.my_photos_and_videos_wrapper);
        mViewHolder.myPhotosAndVideosTitle = (TextView) mViewHolder.myPhotosAndVideosWrapper.findViewById(R.id.title);
        mViewHolder.myPhotosAndVideosButton = v.findViewById(R.id.my_photos_and_videos_button);
        mViewHolder.noFavoriteProgramsText = (TextView) v.findViewById(R.id.empty_my_programmes_button_text);
        mViewHolder.noFavoriteChannelsText = (TextView) v.findViewById(R.id.empty_my_channels_button_text);
        mViewHolder.noPersonalContentText = (TextView) v.findViewById(R.id.empty_my_content_button_text);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The two "see all" buttons open the full channel and program lists.
        mViewHolder.displayAllFavoriteChannelsButton.setOnClickListener(mOnMyChannelsButtonClick);
        mViewHolder.displayAllFavoriteProgramsButton.setOnClickListener(mOnMyProgramsButtonClick);

        // Programs row: count, source list and displayed subset all come from favorites filtered
        // for recording or replay.
        List<FavoriteProgram> favoritePrograms = FavoriteProgramsManager.INSTANCE.getFavoriteProgramsWithDescriptionTypeFilledForRecordingOrReplayFavorites();
        allProgramsCount = favoritePrograms.size();
        allPrograms = ProgramHelper.convertWrappersInGridItems(favoritePrograms);
        // Sorts allPrograms in place by channel order and keeps at most MAX_NB_OF_ITEMS of them.
        vignettesToDisplay = getProgramsVignetteToDisplay(allPrograms);

        // Must be set before manageProgramsVignettes so the new vignettes get the series-card
        // listener.
        mOnGridProgramItemClickListener = mOnGridMyProgramItemClickListener;
        manageProgramsVignettes(mViewHolder.myFavoriteProgramsWrapper, mViewHolder.displayAllFavoriteProgramsButton);

        // Channels row: allPrograms holds every live program but the displayed subset holds only
        // those on favorite channels, and the count is the number of favorite channels.
        List<LiveProgram> liveProgramsFromLocal = ProgramHelper.getLivePrograms();
        List<LiveProgram> filteredFavoriteChannel = ProgramHelper.filterForFavoriteChannels(liveProgramsFromLocal);
        List<GridItem> liveProgramFiltered = ProgramHelper.convertWrappersInGridItems(filteredFavoriteChannel);

        // manageProgramsVignettes checks this count and allPrograms, so the row is skipped when
        // there are no favorite channels or no live programs.
        allProgramsCount = ChannelsManager.INSTANCE.getFavoriteChannelsCount();
        allPrograms = ProgramHelper.convertWrappersInGridItems(liveProgramsFromLocal);
        vignettesToDisplay = getProgramsVignetteToDisplay(liveProgramFiltered);

        mOnGridProgramItemClickListener = mOnGridChannelItemClickListener;
        manageProgramsVignettes(mViewHolder.myChannelsWrapper, mViewHolder.displayAllFavoriteChannelsButton);

        // Check external content permission
        if (checkExternalContentPermission()) {
            // True only when at least one local media item was found; with none, the button is
            // left without a click action.
            boolean isMediaNotEmpty = manageMyPhotosAndVideosVignettes();
            if (isMediaNotEmpty) {
                mViewHolder.myPhotosAndVideosButton.setOnClickListener(mOnMyPhotosAndVideosButtonClick);
            } else {
                mViewHolder.myPhotosAndVideosButton.setOnClickListener(null);
            }
        } else {
            mViewHolder.myPhotosAndVideosButton.setOnClickListener(mOnMyPhotosAndVideosButtonClickDesabled);
        }

        // Starts the self-rescheduling refresh loop; onDestroyView removes it.
        getHandler().postDelayed(mUpdateVignettesRunnable, REFRESH_DELAY);

        showEmptyHubInfoText();
    }

    /**
     * Programs use the full favorites count here, not the recording or replay filtered count used
     * to build the row.
     */
    private void showEmptyHubInfoText() {
        showEmptyHubInfoText(mViewHolder.noFavoriteProgramsText, mViewHolder.myProgramssIcon, FavoriteProgramsManager.INSTANCE.getFavoritePrograms().size());
        showEmptyHubInfoText(mViewHolder.noFavoriteChannelsText, mViewHolder.myChannelsIcon, ChannelsManager.INSTANCE.getFavoriteChannelsCount());
    }

    /**
     * The info text is shown only when the count is 0; the icon argument is not read.
     */
    private void showEmptyHubInfoText(TextView infoTextView, View icon, int nbOfElems) {
        infoTextView.setVisibility(nbOfElems == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the title lookup or the refresh is logged so it does not escape
        // onResume.
        try {
            // On phones the hub title is replaced by the formatted name stored for the active box,
            // unless that name is empty.
            if (!AppManager.getInstance().isTablet()) {
                String personalTitle = PreferencesHelper.getBoxNameFromId(EETVApplication.getContext(), BoxManager.getInstance().getActiveBox().getDeviceKey());
                if (!TextUtils.isEmpty(personalTitle)) {
                    mViewHolder.title.setText(ConverterUtils.setPersonalNameFormat(personalTitle));
                }
            }
            updateMyChannelsAndMyProgramsVignettes();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns true only if the permission is already granted; otherwise it asks for it and returns
     * false, and the real answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkExternalContentPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            isReadExternalContentPermissionGranted = false;
        } else {
            isReadExternalContentPermissionGranted = true;
        }
        return isReadExternalContentPermissionGranted;
    }


    /**
     * Does nothing once onDestroyView has cleared mViewHolder.
     */
    private void updateMyChannelsAndMyProgramsVignettes() {
        if (mViewHolder != null) {
            List<FavoriteProgram> favoritePrograms = FavoriteProgramsManager.INSTANCE.getFavoriteProgramsWithDescriptionTypeFilledForRecordingOrReplayFavorites();
            allProgramsCount = favoritePrograms.size();
            allPrograms = ProgramHelper.convertWrappersInGridItems(favoritePrograms);
            vignettesToDisplay = getProgramsVignetteToDisplay(allPrograms);
            mOnGridProgramItemClickListener = mOnGridMyProgramItemClickListener;
            // Compares the vignette count against all filtered favorites, not just the capped
            // subset, before deciding whether to rebuild.
            updateProgramsVignettes(allPrograms, mViewHolder.myFavoriteProgramsWrapper, mViewHolder.displayAllFavoriteProgramsButton);

            List<LiveProgram> liveProgramsFromLocal = ProgramHelper.getLivePrograms();
            List<LiveProgram> filteredFavoriteChannel = ProgramHelper.filterForFavoriteChannels(liveProgramsFromLocal);
            List<GridItem> favoriteLivePrograms = ProgramHelper.convertWrappersInGridItems(filteredFavoriteChannel);

            allProgramsCount = ChannelsManager.INSTANCE.getFavoriteChannelsCount();
            allPrograms = ProgramHelper.convertWrappersInGridItems(liveProgramsFromLocal);
            // On refresh the channels subset is ordered by the value stored for each favorite zap,
            // while onActivityCreated ordered it by channel.
            vignettesToDisplay = getFavoriteChannelsToDisplay(favoriteLivePrograms);
            mOnGridProgramItemClickListener = mOnGridChannelItemClickListener;
            updateProgramsVignettes(favoriteLivePrograms, mViewHolder.myChannelsWrapper, mViewHolder.displayAllFavoriteChannelsButton);
            // Pixel size later applied to the photos row title.
            int textSize = getResources().getDimensionPixelSize(R.dimen.hub_sub_title_text_size);

            int myPhotosAndVideosChildCount = mViewHolder.myPhotosAndVideosWrapper.getChildCount();
            manageButtonTitleFontAndSize(mViewHolder.myChannelsWrapper, mViewHolder.myChannelsButtonTitle);
            manageButtonTitleFontAndSize(mViewHolder.myFavoriteProgramsWrapper, mViewHolder.myFavoriteProgramsTitle);
            if (isReadExternalContentPermissionGranted) {
                List<LocalMedia> localMedias = LocalMediaUtils.getImagesAndVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
                int nbOfItemsLocalMedia = localMedias.size();
                // Every wrapper ends with one fixed child after the vignettes, hence the minus 1;
                // e.g. 3 children means 2 vignettes, and any difference from the media count
                // triggers a full rebuild.
                if ((myPhotosAndVideosChildCount - 1) != nbOfItemsLocalMedia) {
                    clearCurrentMyPhotosAndVideosVignettes();
                    manageMyPhotosAndVideosVignettes();
                } else {
                    // Same count: each existing vignette is rebound to the media item at its
                    // position, which assumes the vignettes are the first children.
                    for (int i = 0; i < (myPhotosAndVideosChildCount - 1); i++) {
                        VignetteLocalmediaView vignetteLocalmediaView = (VignetteLocalmediaView) mViewHolder.myPhotosAndVideosWrapper.getChildAt(i);
                        vignetteLocalmediaView.bind(localMedias.get(i));
                    }
                }
            }
            mViewHolder.myPhotosAndVideosTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            showEmptyHubInfoText();

        }
    }

    /**
     * The fixed trailing child is excluded; with no vignettes the title uses the big size,
     * otherwise the normal sub title size, and the typeface is the same in both cases.
     */
    private void manageButtonTitleFontAndSize(ViewGroup wrapper, TextView title) {
        int nbOfChannelsDisplayed = (wrapper.getChildCount() - 1);
        if (nbOfChannelsDisplayed == 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hub_sub_title_big));
            title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_rubrik_regular)), Typeface.NORMAL);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hub_sub_title_text_size));
            title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_rubrik_regular)), Typeface.NORMAL);
        }
    }

    /**
     * The parameter hides the allPrograms field, so both the count check and the rebinding use the
     * list passed in.
     */
    private void updateProgramsVignettes(List<GridItem> allPrograms, ViewGroup myProgramsWrapper, View displayAllProgramsButton) {
        int nbOfItems = allPrograms.size();
        // A rebuild goes through manageProgramsVignettes, which reads the fields, so callers set
        // the shared fields before this call.
        if ((myProgramsWrapper.getChildCount() - 1) != nbOfItems) {
            clearCurrentMyChannelsVignettes(myProgramsWrapper);
            manageProgramsVignettes(myProgramsWrapper, displayAllProgramsButton);
        } else {
            for (int i = 0; i < (myProgramsWrapper.getChildCount() - 1); i++) {
                VignetteProgrammeView vignetteProgrammeView = (VignetteProgrammeView) myProgramsWrapper.getChildAt(i);
                // Items with a progress bar are bound as live channel entries, others as plain
                // programs, the same choice createAndAddVignette makes.
                if (allPrograms.get(i).hasProgressBar()) {
                    vignetteProgrammeView.bindMyChannel(allPrograms.get(i));
                } else {
                    vignetteProgrammeView.bind(allPrograms.get(i));
                }
            }
        }
    }

    /**
     * Removes every child except the last one, which stays as the row's fixed trailing view.
     */
    private void clearCurrentMyChannelsVignettes(ViewGroup myProgramsWrapper) {
        myProgramsWrapper.removeViewsInLayout(0, myProgramsWrapper.getChildCount() - 1);
    }

    private void clearCurrentMyPhotosAndVideosVignettes() {
        mViewHolder.myPhotosAndVideosWrapper.removeViewsInLayout(0, mViewHolder.myPhotosAndVideosWrapper.getChildCount() - 1);
    }

    /**
     * Builds nothing when either the source list is empty or the count is 0.
     */
    private void manageProgramsVignettes(ViewGroup programsWrapper, View displayAllProgramsButton) {
        if (!allPrograms.isEmpty() && allProgramsCount > 0) {
            List<GridItem> items = ProgramHelper.convertWrappersInGridItems(vignettesToDisplay);
            createViews(items, programsWrapper);
        }
    }

    /**
     * The count comes from itemsToDisplay capped at MAX_NB_OF_ITEMS, but the items are read from
     * vignettesToDisplay.
     */
    private void createViews(List<GridItem> itemsToDisplay, ViewGroup parent) {
        int nbOfItems = Math.min(itemsToDisplay.size(), MAX_NB_OF_ITEMS);
        // Each vignette is inserted at index 0, so walking backwards gives display order; e.g.
        // items A, B, C give C, then B C, then A B C before the trailing child.
        for (int i = (nbOfItems - 1); i >= 0; i--) {
            createAndAddVignette(vignettesToDisplay.get(i), parent);
        }
    }

    /**
     * Adds up to MAX_NB_OF_ITEMS photo vignettes in the same reverse-insert order and reports
     * whether any media exists at all.
     */
    private boolean manageMyPhotosAndVideosVignettes() {
        boolean isMediaNotEmpty = false;
        List<LocalMedia> localMedias = LocalMediaUtils.getImagesAndVideos(getString(R.string.today_date_text), getString(R.string.this_month_date_text));
        if (!localMedias.isEmpty()) {
            isMediaNotEmpty = true;
            int nbOfItems = Math.min(localMedias.size(), MAX_NB_OF_ITEMS);
            for (int i = (nbOfItems - 1); i >= 0; i--) {
                createAndAddVignette(localMedias.get(i));
            }
        }
        return isMediaNotEmpty;
    }

    /**
     * Sorts the given list in place by channel order; the capped result is a subList view backed
     * by that sorted list, not a copy.
     */
    private List<GridItem> getProgramsVignetteToDisplay(List<GridItem> favoriteLivePrograms) {

        Collections.sort(favoriteLivePrograms, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem program, GridItem program2) {
                Channel channel1 = ChannelsManager.INSTANCE.getChannelByZap(program.getWrappedProgram().getChannelZap());
                Channel channel2 = ChannelsManager.INSTANCE.getChannelByZap(program2.getWrappedProgram().getChannelZap());
                return GridHelper.compareChannels(channel1, channel2);
            }
        });
        return (favoriteLivePrograms.size() > MAX_NB_OF_ITEMS) ? favoriteLivePrograms.subList(0, MAX_NB_OF_ITEMS) : favoriteLivePrograms;
    }

    /**
     * Sorts in place so that smaller values in the favorite zap map come first, then caps to
     * MAX_NB_OF_ITEMS with a backed subList.
     */
    private List<GridItem> getFavoriteChannelsToDisplay(List<GridItem> favoriteLivePrograms) {

        Collections.sort(favoriteLivePrograms, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem program, GridItem program2) {
                long favA = ChannelsManager.INSTANCE.getFavoriteChannelZaps().get(program.getChannelZap());
                long favB = ChannelsManager.INSTANCE.getFavoriteChannelZaps().get(program2.getChannelZap());
                return (int) (favA - favB);
            }
        });

        return (favoriteLivePrograms.size() > MAX_NB_OF_ITEMS) ? favoriteLivePrograms.subList(0, MAX_NB_OF_ITEMS) : favoriteLivePrograms;
    }

    /**
     * The vignette is inserted before the existing children, gets wrap-content size with zero
     * margins and padding, and takes the listener current at this moment.
     */
    private void createAndAddVignette(GridItem liveProgram, ViewGroup programsWrapper) {
        VignetteProgrammePersonalTvView vignetteProgrammeView = new VignetteProgrammePersonalTvView(getActivity());
        programsWrapper.addView(vignetteProgrammeView, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        vignetteProgrammeView.setLayoutParams(layoutParams);
        if (liveProgram.hasProgressBar()) {
            vignetteProgrammeView.bindMyChannel(liveProgram);
        } else {
            vignetteProgrammeView.bind(liveProgram);
        }
        vignetteProgrammeView.setPadding(0, 0, 0, 0);
        vignetteProgrammeView.setOnClickListener(mOnGridProgramItemClickListener);
    }

    /**
     * Same placement as the program vignette, always in the photos wrapper with the local media
     * listener.
     */
    private void createAndAddVignette(LocalMedia localMedia) {
        VignetteLocalmediaView vignetteLocalmediaView = new VignetteLocalmediaView(getActivity());
        mViewHolder.myPhotosAndVideosWrapper.addView(vignetteLocalmediaView, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        vignetteLocalmediaView.setLayoutParams(layoutParams);
        vignetteLocalmediaView.bind(localMedia);
        vignetteLocalmediaView.setOnClickListener(mOnLocalItemClickListener);
    }


    @Override
    public void onDestroyView() {
        // The loop is removed before the holder is cleared, so no pending refresh runs against a
        // destroyed view.
        getHandler().removeCallbacks(mUpdateVignettesRunnable);
        mViewHolder = null;
        super.onDestroyView();
    }

    private View.OnClickListener mOnMyChannelsButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(MyChannelsActivity.makeIntent(getContext()));
        }
    };

    private View.OnClickListener mOnMyProgramsButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(MyProgramsActivity.makeIntent(getContext()));
        }
    };

    /**
     * Refreshes, then posts itself again, so it repeats every REFRESH_DELAY until removed.
     */
    private Runnable mUpdateVignettesRunnable = new Runnable() {
        @Override
        public void run() {
            updateMyChannelsAndMyProgramsVignettes();
            getHandler().postDelayed(mUpdateVignettesRunnable, REFRESH_DELAY);
        }
    };

    private View.OnClickListener mOnMyPhotosAndVideosButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(MyPhotosAndVideosActivity.makeIntent(getContext()));
        }
    };

    /**
     * Shown while permission is missing: each click checks again; if granted it builds the photo
     * vignettes and switches to the normal listener, otherwise the check has issued a new request.
     */
    private View.OnClickListener mOnMyPhotosAndVideosButtonClickDesabled = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkExternalContentPermission()) {
                manageMyPhotosAndVideosVignettes();
                mViewHolder.myPhotosAndVideosButton.setOnClickListener(mOnMyPhotosAndVideosButtonClick);
            } else {
                mViewHolder.myPhotosAndVideosButton.setOnClickListener(mOnMyPhotosAndVideosButtonClickDesabled);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isReadExternalContentPermissionGranted = true;
                    manageMyPhotosAndVideosVignettes();
                    mViewHolder.myPhotosAndVideosButton.setOnClickListener(mOnMyPhotosAndVideosButtonClick);
                } else {
                    Toast.makeText(CoreManager.getInstance().getApplicationContext(), R.string.permission_error_msg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Holds the views found in onCreateView; it lives only until onDestroyView sets it to null.
     */
    private static class ViewHolder {
        View displayAllFavoriteProgramsButton;
        ViewGroup myFavoriteProgramsWrapper;
        View myProgramssIcon;
        TextView myFavoriteProgramsTitle;
        View displayAllFavoriteChannelsButton;
        TextView myChannelsButtonTitle;
        ViewGroup myChannelsWrapper;
        View myChannelsIcon;
        ViewGroup myPhotosAndVideosWrapper;
        TextView myPhotosAndVideosTitle;
        View myPhotosAndVideosButton;
        TextView title;
        TextView noFavoriteProgramsText;
        TextView noFavoriteChannelsText;
        TextView noPersonalContentText;
    }


}
