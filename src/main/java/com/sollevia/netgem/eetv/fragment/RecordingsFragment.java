/*
 * Shows the recordings hub as a filtered and sorted grid, either of recordings or, in
 * scheduled-mosaic mode, of scheduled recordings. The selected filter and sort are read from and
 * written back to FilterStateManager, and each change rebuilds the grid through refresh, which
 * also posts the new pages on the EventBus. Between onStart and onStop the fragment watches
 * RecordingsManager's observable and runs a one-minute background sync of recordings, timers and
 * reminders. Each notification from the observable triggers a refresh on the main thread. A PIN
 * typed in the dial dialog is hashed and checked by a loader, and the result then switches the
 * grid to hidden recordings.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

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

import org.greenrobot.eventbus.EventBus;
import org.joda.time.Duration;

public class RecordingsFragment extends AbstractGridFragment implements
        DialRequestDialogFragment.OnDialPressedListener, InformationDialogFragment.OnDialogButtonClickListener, Observer {

    private static final int ANTISPAM_VALUE = 5000;
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    private static final String ARG_SCHEDULED_MOSAIC = "ARG_SCHEDULED_MOSAIC";
    private static final int MAX_FILTERS = 6;
    private static final int MAX_SORT = 4;
    private static final int PIN_CODE = 0;
    private static final int CHECK_PIN_CODE = 147;
    /**
     * Unique recordings captured in onCreate; filter availability and the hidden-recordings grid
     * read this list, and refresh does not replace it.
     */
    List<Recording> mRecordings;
    private ScheduledExecutorService executor;
    private FilterType mSelectedFilterType;
    private SortType mSelectedSortType;
    private List<ScheduledRecording> mScheduledRecordings;
    private boolean mIsPinGood = false;
    private boolean mIsScheduledMosaic = false;
    private long mRefreshTime;
    public CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();
    /**
     * Used as both the initial delay and the gap between sync runs.
     */
    private final Duration recordingsSyncInterval = Duration.standardMinutes(1);

    public RecordingsFragment() {
        // The sort state is read at construction under the RECORDING hub, falling back to DATE
        // when none has been stored.
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.RECORDING) != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.RECORDING) : SortType.DATE;
    }

    public static RecordingsFragment newInstance() {
        return new RecordingsFragment();
    }

    public static RecordingsFragment newInstance(boolean isScheduledMosaic) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SCHEDULED_MOSAIC, isScheduledMosaic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordings = RecordingsManager.INSTANCE.getUniqueRecordings();
        // Without arguments, as from the no-argument newInstance, the fragment runs in normal
        // recordings mode.
        mIsScheduledMosaic = getArguments() != null && getArguments().getBoolean(ARG_SCHEDULED_MOSAIC);
        if (mIsScheduledMosaic) {
            // Each mode keeps its own stored filter, with SCHEDULED as the default in mosaic mode
            // and ALL_RECORDINGS otherwise.
            mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING) : FilterType.SCHEDULED;
            mScheduledRecordings = TimersHelper.getScheduledRecordings();
        } else {
            mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.RECORDING) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.RECORDING) : FilterType.ALL_RECORDINGS;
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The switcher shows child 0 in mosaic mode and child 2 otherwise.
        if (mIsScheduledMosaic) {
            mViewHolder.bottomSwitcher.setDisplayedChild(0);
        } else {
            mViewHolder.bottomSwitcher.setDisplayedChild(2);
        }

        List<Recording> recordings = RecordingsManager.INSTANCE.getRecordings();
        // The second value passed is 100 minus the disk percentage; for example, a reported 35
        // becomes 65.
        refreshRecordingsInfo(recordings.size(), 100 - DiskManager.INSTANCE.getDiskInformations().getPercent());
        refresh();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered in onStart and removed in onStop, so grid refreshes from
        // recording changes happen only while the fragment is started.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
        startSyncingRecordings();
    }

    private void startSyncingRecordings() {
        // A new single-thread executor is created on each start. The sync calls run on its thread,
        // not on the main thread.
        executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, the first sync runs one minute after start and each later sync runs
        // one minute after the previous one finishes, so runs never overlap.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().updateRecordings(true);
                UpdateManager.getInstance().updateTimersAndReminders();
            }
        }, recordingsSyncInterval.getMillis(), recordingsSyncInterval.getMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStop() {
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        super.onStop();
        stopSyncingRecordings();
    }

    private void stopSyncingRecordings() {
        try {
            // After shutdown, no further periodic runs are started.
            executor.shutdown();
            executor = null;

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG_RECORDINGS", "RecordingsFragment onResume");
        // The grid is reloaded on resume only when UpdateManager has flagged the hub. The three
        // flags are cleared before the reload so the same change is not handled twice.
        if (UpdateManager.getInstance().isIsRecordingsHubRefreshNeeded()) {
            Log.d("DEBUG_RECORDINGS", "RecordingsFragment isIsRecordingsRefreshNeeded");
            UpdateManager.getInstance().setIsRecordingsHubRefreshNeeded(false);
            UpdateManager.getInstance().setIsRecordingsRefreshNeeded(false);
            UpdateManager.getInstance().setIsRecordingsDeleted(false);

            List<Recording> recordings = RecordingsManager.INSTANCE.getRecordings();
            refreshRecordingsInfo(recordings.size(), 100 - DiskManager.INSTANCE.getDiskInformations().getPercent());
            refresh();
        }


    }

    /**
     * The scheduled list is fetched again on every call, in both modes. The pages built here are
     * kept in mGridPages, handed to the grid, posted on the EventBus for other subscribers, and
     * stamped with the refresh time.
     */
    private void refresh() {
        mScheduledRecordings = TimersHelper.getScheduledRecordings();
        if (mIsScheduledMosaic) {
            mGridPages = GridHelper.createFilteredAndSortedScheduledRecordings(this, mScheduledRecordings, mSelectedFilterType, mSelectedSortType, MAX_FILTERS);
            setItems(mGridPages, false, GridItem.DescriptorType.RECORDING);
        } else {
            mGridPages = GridHelper.createFilteredAndSortedRecordings(this, RecordingsManager.INSTANCE.getRecordings(), mSelectedFilterType, mSelectedSortType, MAX_FILTERS);
            setItems(mGridPages, false, GridItem.DescriptorType.RECORDING);
        }
        EventBus.getDefault().post(mGridPages);
        mRefreshTime = System.currentTimeMillis();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.recordings_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(final FilterType selectedFilterType) {
        // The chosen filter is stored under the hub that matches the current mode, so the next
        // instance in that mode starts with it.
        mSelectedFilterType = selectedFilterType;
        if (mIsScheduledMosaic) {
            FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.SCHEDULED_RECORDING, mSelectedFilterType);
        } else {
            FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.RECORDING, mSelectedFilterType);
        }
        refresh();
    }

    @Override
    protected void onSortTypeSelected(final SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        // The sort is always stored under the RECORDING hub in both modes, matching the hub the
        // constructor reads it from.
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.RECORDING, mSelectedSortType);
        refresh();
    }

    public void showPinRequestDialog() {
        showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, false);
    }

    /**
     * Opens the PIN dialog with this fragment as its dial listener. hasInvalidCodePinError is
     * passed on to the dialog, while requestCode is not.
     */
    public void showPinRequestDialog(int requestCode, String title, final String message, boolean hasInvalidCodePinError) {
        DialRequestDialogFragment newFragment = DialRequestDialogFragment.newInstance(this, title, message, hasInvalidCodePinError);
        newFragment.show(getFragmentManager(), "dialog");
    }

    public boolean isPinGood() {
        return mIsPinGood;
    }

    /**
     * In normal mode, the five base filters come first: ALL_RECORDINGS is always enabled, and each
     * of the others is enabled only when its list is non-empty. In mosaic mode, the only base
     * filter is SCHEDULED, and it is added only when the box is out of home. HIDDEN is added only
     * in home when ProgramHelper allows it, and TRENDING_ON_TWITTER is always appended last,
     * enabled when any recording is trending.
     */
    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(MAX_FILTERS);
        boolean hasTrendingProgram = mCurrentTrendingProgramsManagerInstance.hasTrendingGridItem(mRecordings);

        if (!mIsScheduledMosaic) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL_RECORDINGS, true));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.SCHEDULED, !RecordingHelper.getScheduledRecordings().isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.UNWATCHED, !RecordingHelper.filterUnwatchedRecordings(mRecordings).isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.PART_WATCHED, !RecordingHelper.filterPartWatchedRecordings(mRecordings).isEmpty()));
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.WATCHED, !RecordingHelper.filterWatchedRecordings(mRecordings).isEmpty()));
        } else {
            if (BoxHelper.isOutOfHome()) {
                filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.SCHEDULED, true));
            }
        }
        if (ProgramHelper.activateRecordingsHiddenFilter(mRecordings) && BoxHelper.isInHome()) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.HIDDEN, true));
        }
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.TRENDING_ON_TWITTER, hasTrendingProgram));

        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        // All four sort types are always offered, and all are enabled.
        List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(MAX_SORT);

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
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle data) {

    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle data) {

    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle data) {
        // A negative answer to the PIN dialog reopens it with the invalid-code error shown. Other
        // request codes are ignored.
        switch (requestCode) {
            case PIN_CODE:
                showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;
        }
    }

    /**
     * Holds the fragment only weakly so that a pending message does not keep the fragment alive.
     * On a message, it rebuilds the grid from mRecordings with the HIDDEN filter and the current
     * sort, without changing mSelectedFilterType.
     */
    private static class ResponseHandler extends Handler {

        private WeakReference<RecordingsFragment> mFragmentReference;

        ResponseHandler(final RecordingsFragment fragment) {
            mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (mFragmentReference != null) {
                mFragmentReference.get().setItems(GridHelper.createFilteredAndSortedRecordings(mFragmentReference.get(), mFragmentReference.get().mRecordings, FilterType.HIDDEN, mFragmentReference.get().mSelectedSortType, MAX_FILTERS), false, GridItem.DescriptorType.RECORDING);
            }
        }
    }

    @Override
    protected int getEmptyViewResourceId() {
        return R.layout.empty_recordings;
    }

    /**
     * RecordingsManager may notify from a background thread, so the refresh is posted to the main
     * looper, where the views can be updated.
     */
    @Override
    public void update(Observable o, Object arg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onDialPressed(final String pin, final int requestCode) {
        // Nothing happens when no box is active.
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            Bundle args = new Bundle();
            String subscriberId = activeBox.getSubscriberId();
            try {
                // The dialled PIN is not sent as typed; it goes through Sha1Helper.hmacSha1
                // together with the active box's subscriber id.
                args.putString(ARG_PIN_CODE, Sha1Helper.hmacSha1(pin, subscriberId));
            } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // restartLoader drops any earlier loader with the same id, so each press starts a new
            // check with the new arguments.
            getActivity().getSupportLoaderManager().restartLoader(CHECK_PIN_CODE, args, mCheckPinCodeLoaderCallback);
        }
    }

    private LoaderManager.LoaderCallbacks<SuccessCheck> mCheckPinCodeLoaderCallback = new LoaderManager.LoaderCallbacks<SuccessCheck>() {
        @Override
        public Loader<SuccessCheck> onCreateLoader(final int id, final Bundle args) {
            PinWrapperRequest pinWrapperRequest = new PinWrapperRequest();
            // The hashed PIN is upper-cased before it is placed in the request.
            pinWrapperRequest.setPinCode(args.getString(ARG_PIN_CODE).toUpperCase());
            return new CheckPinCodeLoader(getContext(), pinWrapperRequest);
        }

        @Override
        public void onLoadFinished(final Loader<SuccessCheck> loader, final SuccessCheck data) {
            // A null result leaves mIsPinGood unchanged and sends no message.
            if (data != null) {
                // mIsPinGood is set before the message is sent, so it already holds the new result
                // when the handler rebuilds the grid with this fragment passed in.
                mIsPinGood = data.isSuccess();
                // The handler is created here, so it is bound to the looper of the thread that
                // delivers the loader result.
                ResponseHandler handler = new ResponseHandler(RecordingsFragment.this);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onLoaderReset(final Loader<SuccessCheck> loader) {

        }
    };

}
