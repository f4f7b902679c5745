/*
 * Shows recordings in a tablet grid, either recorded programs or scheduled recordings, depending
 * on a flag passed at creation. Each refresh pulls lists from RecordingsManager or TimersHelper
 * and hands them to GridHelper with the chosen filter and sort, and those choices are stored in
 * FilterStateManager. Between onStart and onStop the fragment observes the recordings observable
 * and runs a background task each minute that asks UpdateManager for fresh recordings and timers;
 * observer callbacks are posted to the main looper before refreshing. A PIN typed into the dial
 * dialog is HMAC-SHA1 hashed with the active box's subscriber id and checked by a loader, whose
 * result re-lists recordings through the hidden filter.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.loader.CheckPinCodeLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.DiskManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.ScheduledRecording;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

/**
 * Acts as its own listener for the PIN dial dialog, for information dialog buttons and, as an
 * Observer, for recording changes pushed by RecordingsManager.
 */
public class RecordingsTabletFragment extends AbstractGridTabletFragment implements DialRequestDialogFragment.OnDialPressedListener, InformationDialogFragment.OnDialogButtonClickListener, Observer {

    /**
     * Runs on the thread that creates it, which is the loader callback's thread, and holds the
     * fragment only weakly so a queued message does not keep a destroyed fragment alive.
     */
    private static class ResponseHandler extends Handler {
        WeakReference<RecordingsTabletFragment> mTabletFragmentWeakReference;

        ResponseHandler(RecordingsTabletFragment tabletFragmentWeakReference) {
            mTabletFragmentWeakReference = new WeakReference<>(tabletFragmentWeakReference);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTabletFragmentWeakReference != null) {
                final RecordingsTabletFragment fragment = mTabletFragmentWeakReference.get();
                // Lists mRecordings, the unique recordings captured in onCreate rather than the
                // manager's current list, always through the HIDDEN filter whatever filter is
                // selected, with the current sort.
                mTabletFragmentWeakReference.get().setItems(GridHelper.createFilteredAndSortedRecordings(fragment,
                              fragment.mRecordings, FilterType.HIDDEN, fragment.mSelectedSortType,
                              9), false, GridItem.DescriptorType.RECORDING);
            }
        }
    }

    /**
     * Bundle key that carries the hashed PIN from onDialPressed to onCreateLoader.
     */
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    private static final String ARG_SCHEDULED_MOSAIC = "ARG_SCHEDULED_MOSAIC";

    /**
     * PIN_CODE tags the PIN dialog and is matched in onNegativeButtonClick; CHECK_PIN_CODE is the
     * loader id, so restarting it replaces any earlier PIN check.
     */
    private static final int PIN_CODE = 0;
    private static final int CHECK_PIN_CODE = 147;

    /**
     * Starting capacities for the filter and sort lists built below.
     */
    private static final int MAX_FILTERS = 6;
    private static final int MAX_SORT = 4;

    /**
     * Holds the outcome of the most recent PIN check; false until a check returns.
     */
    private boolean mIsPinGood = false;
    private boolean mIsScheduledMosaic = false;

    /**
     * Package-private so ResponseHandler can read it; assigned only in recordings mode in
     * onCreate.
     */
    List<Recording> mRecordings;
    private List<ScheduledRecording> mScheduledRecordings;

    private FilterType mSelectedFilterType;
    /**
     * Falls back to DATE when no sort is stored; the sort is read and written under the RECORDING
     * hub in both modes.
     */
    private SortType mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.RECORDING) != null
            ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.RECORDING) : SortType.DATE;
    public CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();

    private ScheduledExecutorService executor;
    /**
     * One minute, used as both the first delay and the gap between sync runs.
     */
    private final Duration recordingsSyncInterval = Duration.standardMinutes(1);

    /**
     * Creates the fragment in recorded-programs mode.
     */
    public static RecordingsTabletFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag travels in the arguments bundle so it survives fragment re-creation and is read
     * back in onCreate.
     */
    public static RecordingsTabletFragment newInstance(boolean isScheduledMosaic) {
        RecordingsTabletFragment fragment = new RecordingsTabletFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SCHEDULED_MOSAIC, isScheduledMosaic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsScheduledMosaic = getArguments().getBoolean(ARG_SCHEDULED_MOSAIC);
        if (mIsScheduledMosaic) {
            // Each mode keeps its own stored filter: SCHEDULED_RECORDING falls back to SCHEDULED,
            // RECORDING to ALL_RECORDINGS.
            mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING) != null
                    ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING) : FilterType.SCHEDULED;
            mScheduledRecordings = TimersHelper.getScheduledRecordings();
        } else {
            mRecordings = RecordingsManager.INSTANCE.getUniqueRecordings();
            mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.RECORDING) != null
                    ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.RECORDING) : FilterType.ALL_RECORDINGS;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mIsScheduledMosaic) {
            // Bottom panel shows child 0 for scheduled mode and child 2 for recorded mode.
            mViewHolder.bottomInfosSwitcher.setDisplayedChild(0);
        } else {
            mViewHolder.bottomInfosSwitcher.setDisplayedChild(2);
        }
        // Second argument is free space: with disk 35 percent used it passes 65.0.
        refreshRecordingsInfo(RecordingsManager.INSTANCE.getRecordings().size(), 100.0F - DiskManager.INSTANCE.getDiskInformations().getPercent());
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is added before syncing starts so updates from the first sync are not
        // missed; onStop removes it.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
        startSyncingRecordings();
    }

    private void startSyncingRecordings() {
        // A new executor is made on each start because the previous one is shut down in onStop and
        // cannot be reused.
        executor = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay means the next run begins one minute after the last one ends, so slow
        // updates never overlap; results reach the screen through the observable and update.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().updateRecordings(true);
                UpdateManager.getInstance().updateTimersAndReminders();
            }
        }, 	recordingsSyncInterval.getMillis(),
                recordingsSyncInterval.getMillis(),
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStop() {
        // Unregistering first stops refreshes from reaching a stopped fragment.
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        super.onStop();
        stopSyncingRecordings();
    }

    private void stopSyncingRecordings() {
        try {
            // shutdown lets a running sync finish but blocks new runs; the field is cleared so the
            // next onStart creates a fresh executor.
            executor.shutdown();
            executor = null;

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are cleared before refreshing, so a later resume refreshes again only if
        // something sets the hub flag anew.
        if (UpdateManager.getInstance().isIsRecordingsHubRefreshNeeded()) {
            UpdateManager.getInstance().setIsRecordingsHubRefreshNeeded(false);
            UpdateManager.getInstance().setIsRecordingsRefreshNeeded(false);
            UpdateManager.getInstance().setIsRecordingsDeleted(false);
            List<Recording> allRecordings = RecordingsManager.INSTANCE.getRecordings();
            refreshRecordingsInfo(allRecordings.size(), 100.0F - DiskManager.INSTANCE.getDiskInformations().getPercent());
            refresh();
        }
    }

    private void refresh() {
        // Scheduled recordings are reloaded in both modes; recorded mode then lists the manager's
        // full list rather than mRecordings.
        mScheduledRecordings = TimersHelper.getScheduledRecordings();

        if (mIsScheduledMosaic) {
            setItems(GridHelper.createFilteredAndSortedScheduledRecordings(this, mScheduledRecordings, mSelectedFilterType, mSelectedSortType, 9), false, GridItem.DescriptorType.RECORDING);
        } else {
            setItems(GridHelper.createFilteredAndSortedRecordings(this, RecordingsManager.INSTANCE.getRecordings(), mSelectedFilterType, mSelectedSortType, 9), false, GridItem.DescriptorType.RECORDING);
        }
    }

    public void showPinRequestDialog() {
        // Opens the PIN dialog with the generic title, no body and no error state.
        showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, false);
    }

    public void showPinRequestDialog(int requestCode, String title, String body, boolean errorOccured) {
        DialRequestDialogFragment dialogFragment = DialRequestDialogFragment.newInstance(this, title, body, errorOccured);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    public boolean isPinGood() {
        return mIsPinGood;
    }

    @Override
    public void onDialPressed(String pin, int requestCode) {
        // Without an active box nothing happens and no check is started.
        Box box = BoxManager.getInstance().getActiveBox();
        if (box != null) {
            Bundle args = new Bundle();

            String subscriberId = box.getSubscriberId();

            try {
                // The PIN is keyed with the box's subscriber id, so the same PIN hashes
                // differently on each box; it is upper-cased before sending.
                String hmacsha1 = Sha1Helper.hmacSha1(pin, subscriberId);
                args.putString(ARG_PIN_CODE, hmacsha1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            // restartLoader discards any earlier result under this id, so each PIN entered
            // triggers a new check.
            getActivity().getSupportLoaderManager().restartLoader(CHECK_PIN_CODE, args, mCheckPinCodeLoaderCallback);
        }
    }

    private LoaderManager.LoaderCallbacks<SuccessCheck> mCheckPinCodeLoaderCallback = new LoaderManager.LoaderCallbacks<SuccessCheck>() {

        @Override
        public Loader<SuccessCheck> onCreateLoader(int id, Bundle args) {
            // Builds the request from the hash stored under ARG_PIN_CODE by onDialPressed.
            PinWrapperRequest request = new PinWrapperRequest();
            request.setPinCode(args.getString(ARG_PIN_CODE).toUpperCase());
            return new CheckPinCodeLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<SuccessCheck> loader, SuccessCheck data) {
            // A null result leaves mIsPinGood and the grid unchanged; any non-null result, success
            // or failure, re-lists the recordings.
            if (data != null) {
                mIsPinGood = data.isSuccess();
                new ResponseHandler(RecordingsTabletFragment.this).sendEmptyMessage(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<SuccessCheck> loader) {
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // update may be called from the sync thread, so refresh is posted to the main looper,
        // which owns the views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.recordings_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        // The filter is stored under the hub that matches the mode, so each mode restores its own
        // filter next time.
        mSelectedFilterType = selectedFilterType;
        if (mIsScheduledMosaic) {
            FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING, mSelectedFilterType);
        } else {
            FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.RECORDING, mSelectedFilterType);
        }
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        // Stored under RECORDING even in scheduled mode, so both modes share one sort.
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.RECORDING, mSelectedSortType);
        refresh();
    }


    @Override
    public  List<FilterType.Wrapper> getFilterTypes() {
        // Recorded mode adds five filters, each enabled only when its list is non-empty
        // (ALL_RECORDINGS always); scheduled mode adds SCHEDULED only when out of home, otherwise
        // nothing at this point.
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(MAX_FILTERS);
        boolean hasTrendingProgram = mCurrentTrendingProgramsManagerInstance.hasTrendingGridItem(mRecordings);
        if (!mIsScheduledMosaic) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL_RECORDINGS, true));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.SCHEDULED, !RecordingHelper.getScheduledRecordings().isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.UNWATCHED, !RecordingHelper.filterUnwatchedRecordings(mRecordings).isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.PART_WATCHED, !RecordingHelper.filterPartWatchedRecordings(mRecordings).isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.WATCHED, !RecordingHelper.filterWatchedRecordings(mRecordings).isEmpty()));

        } else if(BoxHelper.isOutOfHome()) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.SCHEDULED, true));
        }
        // HIDDEN is added in either mode only when in home and the helper allows it for these
        // recordings.
        if(BoxHelper.isInHome() && ProgramHelper.activateRecordingsHiddenFilter(mRecordings)) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.HIDDEN, true));
        }
        // The trending filter is always last and is enabled only when a recording is trending.
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.TRENDING_ON_TWITTER, hasTrendingProgram));

        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        // All four sorts are always present and enabled.
        final List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(MAX_SORT);
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.DATE, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CHANNEL, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.ALPHABETIC, true));
        sortTypeWrappers.add(SortType.Wrapper.create(SortType.CATEGORY, true));
        return sortTypeWrappers;
    }

    @Override
    protected int getEmptyView() {
        return R.layout.empty_recordings;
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
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {}

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {}

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {
        // Pressing negative on the PIN dialog reopens it with the error flag set; other request
        // codes are ignored.
        switch (requestCode) {
            case PIN_CODE:
                showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;
        }
    }

}
