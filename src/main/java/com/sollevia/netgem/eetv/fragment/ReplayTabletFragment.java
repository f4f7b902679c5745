/*
 * Shows the replay hub as a paged grid for the tablet layout: onCreate loads the unique replays,
 * and onActivityCreated turns the catch-up validity into hours, then builds filtered and sorted
 * pages and writes a replay-window caption. Filter and sort choices are saved in
 * FilterStateManager and each one rebuilds the grid. Recording changes observed between onStart
 * and onStop call the rebuild directly on the notifying thread. A PIN dialog sends the hashed PIN
 * to a loader, and a successful check switches the grid to hidden replays.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.loader.CheckPinCodeLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as its own PIN dialog listener, information dialog listener and recordings observer, so
 * callbacks from the dialogs and RecordingsManager reach this instance.
 */
public class ReplayTabletFragment extends AbstractGridTabletFragment implements DialRequestDialogFragment.OnDialPressedListener,
        InformationDialogFragment.OnDialogButtonClickListener, Observer {

    /**
     * Key that carries the hashed PIN from onDialPressed to onCreateLoader.
     */
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    /**
     * Only a capacity hint: getFilterTypes adds three or four wrappers.
     */
    private static final int MAX_FILTERS = 4;
    private static final int MAX_SORT = 3;
    private static final int PIN_CODE = 0;
    /**
     * Loader id used with restartLoader, so a new PIN entry replaces a check still in progress.
     */
    private static final int CHECK_PIN_CODE = 147;

    /**
     * Set from each non-null check result; it is true only after the latest such check succeeded.
     */
    private boolean mIsPinGood = false;

    /**
     * Sorted unique replays loaded in onCreate; they drive filter availability and the
     * hidden-replay grid, while refresh uses ReplayManager's full replay list.
     */
    List<Recording> mReplays;

    /**
     * Replay window in whole hours; without catch-up information it stays 0 and the caption reads
     * "0 hour".
     */
    private long mReplayDuration = 0L;

    /**
     * Taken from FilterStateManager at construction, so the last saved replay filter carries over
     * to new instances; ALL is the fallback.
     */
    private FilterType mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.REPLAY)
            != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.REPLAY)
            : FilterType.ALL;

    /**
     * Taken from FilterStateManager at construction; CHANNEL is the fallback when no sort was
     * saved.
     */
    private SortType mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.REPLAY)
            != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.REPLAY)
            : SortType.CHANNEL;

    public CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();

    public static ReplayTabletFragment newInstance() {
        return new ReplayTabletFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReplays = ReplayManager.INSTANCE.getUniqueReplays();

        mReplays = RecordingHelper.sortReplaysForHub(mReplays);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while started; onStop removes it, so no refresh reaches a stopped
        // fragment.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
    }

    @Override
    public void onStop() {
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);

        super.onStop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (ReplayManager.INSTANCE.getCatchupInformation() != null) {
            // Truncating division by 3600, e.g. 172800 gives 48 and 3599 gives 0; it runs before
            // refresh because the caption depends on it.
            mReplayDuration = ReplayManager.INSTANCE.getCatchupInformation().getDisplayedValidity() / (60 * 60);
        }

        refresh();
    }

    private void refresh() {
        // Builds the grid from the full replay list with the current filter and sort; this tablet
        // fragment passes 9 as the last argument, and the pages are not kept in a field.
        setItems(GridHelper.createFilteredAndSortedRecordings(this, ReplayManager.INSTANCE.getReplays(),
                mSelectedFilterType, mSelectedSortType, 9), false, GridItem.DescriptorType.REPLAY);

        String text;

        // Below 24 the value is shown in hours: 5 gives "5 hours", and 0 or 1 give "hour".
        if (mReplayDuration < 24) {
            text = String.format(Locale.getDefault(),
                    "%s : <b>%s</b> " + (mReplayDuration > 1 ? "<b>hours</b>" : "<b>hour</b>"),
                    getResources().getString(R.string.replay_lower),
                    String.valueOf(mReplayDuration));
        } else if (mReplayDuration % 24 == 0) {
            // Exact days only: 48 gives "2 days" and 24 gives "1 day".
            final long days = mReplayDuration / 24;
            text = String.format(Locale.getDefault(),
                    "%s : <b>%s</b> " + (days > 1 ? "<b>days</b>" : "<b>day</b>"),
                    getResources().getString(R.string.replay_lower),
                    String.valueOf(days));
        } else {
            // Mixed case: 26 gives 1 day 2 hours, and 49 gives 2 days 1 hour.
            final long days = mReplayDuration / 24;
            final long hours = mReplayDuration % 24;
            text = String.format(Locale.getDefault(),
                    "%s : <b>%s</b> " + (days > 1 ? "<b>days</b>" : "<b>day</b>") + " <b>%s</b> " + (hours > 1 ? "<b>hours</b>" : "<b>hour</b>"),
                    getResources().getString(R.string.replay_lower),
                    String.valueOf(days),
                    String.valueOf(hours));
        }

        // The text contains <b> tags, so it is converted through ConverterUtils.fromHtml before
        // display.
        mViewHolder.replayInfos.setText(ConverterUtils.fromHtml(text));
        mViewHolder.bottomInfosSwitcher.setDisplayedChild(1);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.replay_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        mSelectedFilterType = selectedFilterType;

        // Persisted before the rebuild so that later instances start with this filter.
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.REPLAY, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        mSelectedSortType = selectedSortType;

        // Persisted so that later instances start with this sort.
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.REPLAY, mSelectedSortType);
        refresh();
    }

    public void showPinRequestDialog() {
        // Uses request code PIN_CODE, which onNegativeButtonClick checks to reopen the dialog.
        showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, false);
    }

    public void showPinRequestDialog(int requestCode, String title, String body, boolean errorOccured) {
        // Passes this fragment as the listener, so onDialPressed receives the entered PIN.
        DialRequestDialogFragment newFragment = DialRequestDialogFragment.newInstance(this, title, body, errorOccured);
        newFragment.show(getFragmentManager(), "dialog");
    }

    public boolean isPinGood() {
        return mIsPinGood;
    }

    /**
     * Bound at construction to the constructing thread's looper; the loader callback messages it
     * when a PIN check succeeds.
     */
    Handler pinRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Shows the sorted unique replays under the HIDDEN filter with the current sort,
            // without changing the saved filter or the caption.
            setItems(GridHelper.createFilteredAndSortedRecordings(ReplayTabletFragment.this, mReplays,
                    FilterType.HIDDEN, mSelectedSortType, 9), false,  GridItem.DescriptorType.REPLAY);
            return false;
        }
    });

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        final List<FilterType.Wrapper> filterTypeWrappers = new ArrayList<>(MAX_FILTERS);

        // ALL_REPLAYS is always enabled; LAST_CHANCE and LAST_NIGHT depend on RecordingHelper's
        // checks of mReplays.
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.ALL_REPLAYS, true));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.LAST_CHANCE,
                RecordingHelper.isLastChanceFilterEnabled(mReplays)));
        filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.LAST_NIGHT,
                RecordingHelper.isLastNightFilterEnabled(mReplays)));

        // HIDDEN appears in the list only when ProgramHelper accepts the replays.
        if (ProgramHelper.activateRecordingsHiddenFilter(mReplays)) {
            filterTypeWrappers.add(FilterType.Wrapper.create(FilterType.HIDDEN, true));
        }

        return filterTypeWrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        final List<SortType.Wrapper> sortTypeWrappers = new ArrayList<>(MAX_SORT);

        // Channel, alphabetic and category sorts are always enabled.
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
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {
        // A negative click on the PIN dialog reopens it with the error flag set; any other request
        // code does nothing.
        switch (requestCode) {
            case PIN_CODE:
                showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;
        }
    }

    @Override
    public void onDialPressed(String pin, int requestCode) {
        // Without an active box the PIN is dropped and no check is made.
        Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            Bundle args = new Bundle();
            String subscriberId = box.getSubscriberId();
            try {
                // The PIN is combined with the box's subscriber id through HMAC-SHA1, so the
                // loader sends a digest rather than the typed digits.
                args.putString(ARG_PIN_CODE, Sha1Helper.hmacSha1(pin, subscriberId));
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }

            // restartLoader discards the previous check and starts a new one with this bundle.
            getActivity().getSupportLoaderManager().restartLoader(CHECK_PIN_CODE, args, mCheckPinCodeLoaderCallback);
        }

    }

    private LoaderManager.LoaderCallbacks<SuccessCheck> mCheckPinCodeLoaderCallback = new LoaderManager.LoaderCallbacks<SuccessCheck>() {
        @Override
        public Loader<SuccessCheck> onCreateLoader(int id, Bundle args) {
            final PinWrapperRequest request = new PinWrapperRequest();
            // The digest is uppercased before it goes into the request.
            request.setPinCode(args.getString(ARG_PIN_CODE).toUpperCase());

            return new CheckPinCodeLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<SuccessCheck> loader, SuccessCheck data) {
            // A null result changes nothing; a failed check only clears the flag, and a successful
            // one sends a message that switches the grid to hidden replays.
            if (data != null) {
                mIsPinGood = data.isSuccess();
                if (mIsPinGood) {
                    pinRefreshHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SuccessCheck> loader) {
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // Calls refresh on whatever thread the Observable notifies from, with no hop to the main
        // thread.
        refresh();
    }
}
