/*
 * Builds a card for one program or series: it gathers the program's airings, recordings and
 * replays, lets the user favourite it, and deletes its recordings, sometimes behind a PIN.
 * onCreate reads the program from the arguments. refresh() then starts an in-home or out-of-home
 * loader, and its callback merges and de-duplicates the results into mAllPrograms before passing
 * them to the subclass through onProgramsFound. While resumed, the fragment observes the live and
 * replay observables and runs a one-minute background task that asks UpdateManager for fresh data;
 * each notification posts refresh() to the main thread. Deletion chains dialogs: a confirmation,
 * sometimes a favourite warning, then a PIN dialog whose request code is saved in mDeleteMode and
 * later decides which delete loader runs.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.loader.DeleteRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteRecordingsLoader;
import com.sollevia.netgem.eetv.core.loader.FindProgramsLoader;
import com.sollevia.netgem.eetv.core.loader.GetHashTagChannelsEventsLoader;
import com.sollevia.netgem.eetv.core.loader.GetProgramsLoader;
import com.sollevia.netgem.eetv.core.loader.SetFavoriteProgramsLoader;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.ConflictRecording;
import com.sollevia.netgem.eetv.core.model.ConflictRecordingsData;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.FavoriteProgramsWrapper;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingNotDeletedReason;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.MultiDeleteRecordingsDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.MultiDeleteWatchedRecordingsDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.PicturedInformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RecordingsConflictDialogFragment;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.EpgManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

/**
 * Subclasses provide the actual views through the abstract hooks below. The dialog listener
 * interfaces let dialogs created here call back into this fragment. Observer lets live and replay
 * updates trigger refresh().
 */
public abstract class AbstractSeriesCardFragment extends BaseFragment implements InformationDialogFragment.OnDialogButtonClickListener, DialRequestDialogFragment.OnDialPressedListener, RecordingsConflictDialogFragment.OnConflictHandling, Observer {

    /**
     * Values given to restartLoader on the activity's LoaderManager are loader ids. The *_CODE
     * values are request codes passed to the dialogs and matched again in the button and dial
     * callbacks.
     */
    protected static final int FIND_PROGRAMS_LOADER = 1;
    protected static final int SCHEDULE_RECORDING_LOADER = 3;
    protected static final int DELETE_SCHEDULED_TIMER = 4;
    protected static final int SET_FAVORITE_PROGRAM_LOADER = 5;
    protected static final int DELETE_RECORDING = 6;
    protected static final int DELETE_RECORDINGS = 8;
    protected static final int RESUME_OR_RESTART_CODE = 9;
    protected static final int CANT_DELETE_WATCHED_CODE = 10;
    protected static final int CONFLICT_RECORDING_CODE = 11;
    protected static final int CONFIRM_DELETE_CODE = 12;
    protected static final int CONFIRM_MULTI_DELETE_CODE = 13;
    protected static final int CONFIRM_WATCHED_MULTI_DELETE_CODE = 14;
    protected static final int ASK_PIN_FAVORITE_DELETE_CODE = 15;
    protected static final int ASK_PIN_FAVORITE_MULTI_DELETE_CODE = 16;
    protected static final int UNSKIP_OCCURRENCE_CODE = 17;
    protected static final int ASK_PIN_FAVORITE_WATCHED_DELETE_CODE = 18;

    /**
     * These loader ids reuse numbers that also appear among the request codes above. Loader ids
     * are only handed to the LoaderManager, and request codes are only compared in the dialog
     * callbacks.
     */
    protected static final int GET_TWITTER_CHANNELS_EVENTS_LOADER = 10;
    protected static final int GET_OOH_PROGRAMS_LOADER = 11;
    protected static final int DELETE_WATCHED_RECORDINGS = 9;

    /**
     * NAME and SERIE_ID are the search field names sent in FindProgramsRequest. Of the *_REASON
     * strings, only WRONG_PIN_REASON is compared against deletion results here.
     */
    protected static final String NAME = "name";
    protected static final String SERIE_ID = "serieId";
    protected static final String ALL = "all";
    protected static final String REGULAR = "regular";
    protected static final String CATCHUP = "catchup";
    protected static final String DIALOG = "dialog";
    protected static final String IS_BEING_WATCHED_REASON = "isBeingWatched";
    protected static final String IS_FAVORITE_REASON = "isFavorite";
    protected static final String WRONG_PIN_REASON = "wrongPinCode";
    /**
     * ARG_PROGRAM is read in onCreate. ARG_PIN_CODE carries the dialled PIN into the delete
     * loaders. ARG_CHANNEL_TWITTER_ID is read by the Twitter events loader.
     */
    protected static final String ARG_PROGRAM = "ARG_PROGRAM";
    protected static final String ARG_TARGET_PROGRAM = "ARG_TARGET_PROGRAM";
    protected static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    protected static final String ARG_IS_SERIES = "ARG_IS_SERIES";
    protected static final int PROGRESS_BAR_CHILD = 0;
    protected static final int RECYCLER_VIEW_CHILD = 1;
    /**
     * End of the out-of-home search window when EpgManager has no EPG range: 604800000 ms is seven
     * days after the request's start time.
     */
    protected static final long OOH_EPG_SEARCH = 604800000L;
    protected static final String ARG_CHANNEL_TWITTER_ID = "ARG_CHANNEL_TWITTER_ID";
    protected static final String ARG_IS_FROM_EPG = "ARG_IS_FROM_EPG";

    /**
     * mFavoriteProgram is stored by the set-favourite loader and reused when a server failure must
     * roll a local change back. mProgram is the card's program; every loader builds its request
     * from it.
     */
    protected FavoriteProgram mFavoriteProgram;
    protected Program mProgram;

    /**
     * Holds the request code of the last PIN dialog shown. onDialPressed reads it, not its own
     * requestCode argument, to choose which delete loader to start.
     */
    protected int mDeleteMode;
    /**
     * Only mReadyToWatch is written in this class: both program loaders add one for each newly
     * kept program that ProgramHelper.isLive reports.
     */
    protected int mReadyToWatch;
    protected int mWatched;

    protected SeriesCardRecyclerViewAdapter mRecyclerViewAdapter;

    protected boolean mIsFirstDisplayed = true;
    /**
     * mRecordedPrograms and mReplays are snapshots taken by refresh() in home, merged ahead of
     * search results. Each program load replaces mAllPrograms with a new list, and the delete
     * callbacks remove entries from it.
     */
    protected List<Program> mRecordedPrograms = new ArrayList<>(0);
    protected List<Program> mReplays = new ArrayList<>(0);
    protected List<Program> mAllPrograms = new ArrayList<>(0);
    /**
     * Created in startSyncingData on resume and shut down and cleared on pause. The interval is
     * used both as the first delay and as the gap between runs.
     */
    private ScheduledExecutorService executor;
    private final Duration recordingsSyncInterval = Duration.standardMinutes(1);


    /**
     * Looks up hashtag events for the channel named in the loader arguments during mProgram's
     * airing. The args bundle must be non-null because getString is called on it directly.
     */
    protected LoaderManager.LoaderCallbacks<List<HashTagChannelEvents>> mGetTwitterChannelsEventsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<HashTagChannelEvents>>() {
        @Override
        public Loader<List<HashTagChannelEvents>> onCreateLoader(int id, Bundle args) {
            return new GetHashTagChannelsEventsLoader(getActivity(), TwitterEventsRequest.create(args.getString(ARG_CHANNEL_TWITTER_ID), mProgram.getStartTime(), mProgram.getEndTime()));
        }

        @Override
        public void onLoadFinished(Loader<List<HashTagChannelEvents>> loader, List<HashTagChannelEvents> data) {
            // The result is forwarded as is, including a null list, to the subclass.
            onTwitterEventsFound(data);
        }

        @Override
        public void onLoaderReset(Loader<List<HashTagChannelEvents>> loader) {

        }
    };

    protected LoaderManager.LoaderCallbacks<List<Program>> mGetOohProgramsLoaderCallback = new LoaderManager.LoaderCallbacks<List<Program>>() {
        @Override
        public Loader<List<Program>> onCreateLoader(int id, Bundle args) {

            // Out-of-home path: asks for programs on mProgram's channel, filtered by its series
            // id, from the current server time onward.
            GetProgramsRequest getProgramsRequest = new GetProgramsRequest();
            Date startTime = DateHelper.getServerTime();
            if (!TextUtils.isEmpty(mProgram.getSerieId())) {
                // start four hours earlier for series
                startTime = new Date(startTime.getTime() - 14400000L);
            }
            // The channel is resolved from the program's zap number. The end date is the EPG range
            // end when EpgManager has one; otherwise it is the start plus seven days. For example,
            // a series looked up at 20:00 with no range searches from 16:00 until 16:00 one week
            // later, because the shifted start is also the base of the fallback end.
            getProgramsRequest.setEETVTemplate().setChannels(Collections.singletonList(ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap())))
                    .setEETVGroupBy().setStartTime(startTime).setSeriesId(mProgram.getSerieId())
                    .setEndTime(EpgManager.getInstance().getEpgRange() != null ? EpgManager.getInstance().getEpgRange().getEndDate() : new Date(startTime.getTime() + OOH_EPG_SEARCH));

            return new GetProgramsLoader(getContext(), getProgramsRequest);
        }

        @Override
        public void onLoadFinished(Loader<List<Program>> loader, List<Program> data) {
            // Keeps the first program seen for each id and drops any whose end time is not after
            // the current server time, so finished airings disappear. For example, two entries
            // with id "A" keep only the first.
            Map<String, Program> antiDuplicateMap = new HashMap<>();
            mAllPrograms = new ArrayList<>();

            if (data != null) {
                for (Program program : data) {
                    if (!antiDuplicateMap.containsKey(program.getId()) && program.getEndTime().after(DateHelper.getServerTime())) {
                        antiDuplicateMap.put(program.getId(), program);
                        if (ProgramHelper.isLive(program)) {
                            // Counted only for programs that are kept, so a duplicate id or an
                            // ended program never raises the counter.
                            mReadyToWatch++;
                        }
                    }
                }
            }

            // HashMap values come out in no defined order, so the sort below restores
            // chronological order; a single entry needs no sorting.
            mAllPrograms.addAll(antiDuplicateMap.values());

            if (mAllPrograms.size() > 1) {
                ProgramHelper.sortProgramsByDate(mAllPrograms);
            }

            // Unlike the in-home path, an empty result is still handed to the subclass and the
            // activity stays open.
            onProgramsFound(mAllPrograms);

        }

        @Override
        public void onLoaderReset(Loader<List<Program>> loader) {

        }
    };
    protected LoaderManager.LoaderCallbacks<List<Program>> mFindProgramsLoaderCallback = new LoaderManager.LoaderCallbacks<List<Program>>() {
        @Override
        public Loader<List<Program>> onCreateLoader(int id, Bundle args) {
            // In-home search: uses the series id when the program has one, otherwise its exact
            // name, and always limits the search to the program's channel zap number.
            FindProgramsRequest findProgramsRequest = new FindProgramsRequest();
            if (!TextUtils.isEmpty(mProgram.getSerieId())) {
                findProgramsRequest.setFieldName(SERIE_ID)
                        .setFieldValue(mProgram.getSerieId())
                        .setZap(String.valueOf(mProgram.getChannelZap()));
            } else {
                findProgramsRequest.setFieldName(NAME)
                        .setFieldValue(mProgram.getName())
                        .setZap(String.valueOf(mProgram.getChannelZap()));
            }

            return new FindProgramsLoader(getContext(), findProgramsRequest, true);
        }

        @Override
        public void onLoadFinished(Loader<List<Program>> loader, List<Program> data) {
            // Programs are keyed by id, channel id, zap and start time joined as strings. For
            // example, id "p1", channel "c2", zap 101 and a start date give "p1c2101" followed by
            // the date's text. Recordings are merged first, then replays, then search results, so
            // for the same airing a recording wins over a replay and a replay wins over a search
            // hit.
            Map<String, Program> antiDuplicateMap = new HashMap<>();
            mAllPrograms = new ArrayList<>();

            if (mRecordedPrograms.size() > 0) {
                for (Program programToAdd : mRecordedPrograms) {
                    if (!antiDuplicateMap.containsKey(programToAdd.getId() + programToAdd.getChannelId() + programToAdd.getChannelZap() + programToAdd.getStartTime())) {
                        antiDuplicateMap.put(programToAdd.getId() + programToAdd.getChannelId() + programToAdd.getChannelZap() + programToAdd.getStartTime(), programToAdd);
                    }
                }
            }
            if (mReplays.size() > 0) {
                for (Program programToAdd : mReplays) {
                    if (!antiDuplicateMap.containsKey(programToAdd.getId() + programToAdd.getChannelId() + programToAdd.getChannelZap() + programToAdd.getStartTime())) {
                        antiDuplicateMap.put(programToAdd.getId() + programToAdd.getChannelId() + programToAdd.getChannelZap() + programToAdd.getStartTime(), programToAdd);
                    }
                }
            }

            if (data != null) {
                for (Program program : data) {
                    if (!antiDuplicateMap.containsKey(program.getId() + program.getChannelId() + program.getChannelZap() + program.getStartTime())) {
                        antiDuplicateMap.put(program.getId() + program.getChannelId() + program.getChannelZap() + program.getStartTime(), program);
                        // Only search results that are new to the map and live raise
                        // mReadyToWatch; recordings and replays never do.
                        if (ProgramHelper.isLive(program)) {
                            mReadyToWatch++;
                        }
                    }
                }
            }

            mAllPrograms.addAll(antiDuplicateMap.values());

            if (mAllPrograms.size() > 1) {
                ProgramHelper.sortProgramsByDate(mAllPrograms);
            }
            // With nothing to show, the card closes its own activity or, failing that, the parent
            // fragment's activity instead of showing an empty list.
            if (mAllPrograms.isEmpty()) {
                if (getActivity() != null) {
                    getActivity().finish();
                } else if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                    getParentFragment().getActivity().finish();
                }
            } else {
                onProgramsFound(mAllPrograms);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Program>> loader) {

        }
    };
    /**
     * Removing a favourite changes the local list first, inside onCreateLoader, then sends the
     * whole remaining list to the server. The result callback restores the entry if the server
     * answers false.
     */
    protected LoaderManager.LoaderCallbacks<Boolean> mRemoveFavoriteProgramLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            SetFavoriteProgramsRequest favoriteProgramsRequest = new SetFavoriteProgramsRequest();
            FavoriteProgramsWrapper favoriteProgramsWrapper = new FavoriteProgramsWrapper();
            StringBuilder favoriteProgramId = buildFavoriteProgramId(mProgram);

            List<FavoriteProgram> favoritePrograms = FavoriteProgramsManager.INSTANCE.getFavoritePrograms();
            // Stops at the first match. An entry without a series id matches on program id and is
            // removed under the dvb-url key. An entry with a series id matches on mProgram's
            // series id and is removed under that id. Entries of the other kind are skipped.
            for (FavoriteProgram favoriteProgram : favoritePrograms) {
                if (favoriteProgram.getSerieId() == null) {
                    if (!favoriteProgram.getProgramId().equals(mProgram.getId())) {
                        continue;
                    }
                    FavoriteProgramsManager.INSTANCE.remove(favoriteProgram, favoriteProgramId.toString());
                    break;

                } else if (!favoriteProgram.getSerieId().equals(mProgram.getSerieId())) {
                    continue;
                }
                FavoriteProgramsManager.INSTANCE.remove(favoriteProgram, mProgram.getSerieId());
                break;
            }

            favoriteProgramsWrapper.setFavoriteList(FavoriteProgramsManager.INSTANCE.getFavoritePrograms());
            favoriteProgramsRequest.setFavoriteProgramsWrapper(favoriteProgramsWrapper);

            return new SetFavoriteProgramsLoader(getContext(), favoriteProgramsRequest);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // A false answer re-adds mFavoriteProgram, the object last stored by the set-favourite
            // callback, under the series id or the dvb-url key. A null answer leaves the local
            // list and the subclass untouched.
            if (data != null) {
                if (!data) {
                    FavoriteProgramsManager.INSTANCE.add(EETVApplication.getContext(), mFavoriteProgram, mProgram.getSerieId() != null ? mProgram.getSerieId() : buildFavoriteProgramId(mProgram).toString(), mAllPrograms);
                }
                onFavoriteProgramLoadFinished(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };
    /**
     * Forced single delete, started from the PIN dialog. It deletes the recording attached to
     * mProgram and sends the dialled PIN with it.
     */
    protected LoaderManager.LoaderCallbacks<RecordingDeletedStatus> mForceDeleteRecordingLoaderCallback = new LoaderManager.LoaderCallbacks<RecordingDeletedStatus>() {
        @Override
        public Loader<RecordingDeletedStatus> onCreateLoader(int id, Bundle args) {
            DeleteRecordingRequest deleteRecordingRequest = new DeleteRecordingRequest();
            //noinspection ConstantConditions
            Recording rec = ProgramHelper.getRecordingFromProgram(mProgram);
            // With no recording found, the request is still sent, just without a record id.
            if (rec != null) {
                deleteRecordingRequest.setRecordId(rec.getId());
            }
            deleteRecordingRequest.setPinCode(new PinWrapperRequest().setPinCode(args.getString(ARG_PIN_CODE)));
            return new DeleteRecordingLoader(getContext(), deleteRecordingRequest);
        }

        @Override
        public void onLoadFinished(Loader<RecordingDeletedStatus> loader, final RecordingDeletedStatus data) {
            // A failure is reported only when the status carries a reason. It is posted to the
            // handler so the subclass hook runs on that handler's thread.
            if (data != null) {
                if (!data.isSuccess()) {
                    if (data instanceof RecordingNotDeletedReason) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onFailedDeleteRecording(((RecordingNotDeletedReason) data).getReason());
                            }
                        });
                    }
                } else {
                    // On success the program leaves the list. An empty list closes the activity.
                    // Tablets reload all data through refresh(); phones only redraw from the
                    // trimmed list.
                    mAllPrograms.remove(mProgram);
                    if (mAllPrograms.size() == 0) {
                        getActivity().finish();
                    } else if (AppManager.getInstance().isTablet()) {
                        refresh();
                    } else refreshUI();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingDeletedStatus> loader) {

        }
    };
    /**
     * Forced batch delete: one request for each recording attached to mProgram, each carrying the
     * same dialled PIN from args, which must be non-null.
     */
    protected LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>> mForceDeleteBatchRecordingsLoaderCallback = new LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>>() {
        @Override
        public Loader<List<RecordingBatchDeletedStatus>> onCreateLoader(int id, Bundle args) {
            List<DeleteRecordingsRequest> requestList = new ArrayList<>();
            List<Recording> recordings = ProgramHelper.getRecordingsFromProgram(mProgram);
            for (Recording r : recordings) {
                DeleteRecordingsRequest request = new DeleteRecordingsRequest();
                request.setRecordId(r.getId());
                request.setPinCode(args.getString(ARG_PIN_CODE));
                requestList.add(request);
            }
            return new DeleteRecordingsLoader(getContext(), requestList);
        }

        @Override
        public void onLoadFinished(Loader<List<RecordingBatchDeletedStatus>> loader, List<RecordingBatchDeletedStatus> data) {
            if (data == null) return;
            // Only failed statuses contribute a reason. Only the first reason is checked: if it is
            // the wrong-PIN reason, the PIN dialog reopens with its error flag set. For example,
            // three statuses with one "wrongPinCode" failure reopen the dialog and leave the list
            // unchanged. Failures for any other reason produce no feedback.
            List<String> reasons = new ArrayList<>(data.size());
            for (RecordingBatchDeletedStatus status : data) {
                if (!status.isSuccess()) reasons.add(status.getReason());
            }
            if (reasons.size() > 0) {
                if (reasons.get(0).equals(WRONG_PIN_REASON)) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPinRequestDialog(ASK_PIN_FAVORITE_MULTI_DELETE_CODE, getString(R.string.pin_request_generic_title), null, true);
                        }
                    });
                }
            } else {
                // Full success drops every recorded program from the displayed list, then closes
                // the activity if nothing remains.
                mAllPrograms.removeAll(mRecordedPrograms);
                if (mAllPrograms.size() == 0) {
                    getActivity().finish();
                } else {
                    refreshUI();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<RecordingBatchDeletedStatus>> loader) {

        }
    };
    /**
     * Same batch delete but without any PIN. Any failed status leaves the list as it is, with no
     * dialog or message.
     */
    protected LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>> mDeleteBatchRecordingsLoaderCallback = new LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>>() {
        @Override
        public Loader<List<RecordingBatchDeletedStatus>> onCreateLoader(int id, Bundle args) {
            List<DeleteRecordingsRequest> requestList = new ArrayList<>();
            List<Recording> recordings = ProgramHelper.getRecordingsFromProgram(mProgram);
            for (Recording r : recordings) {
                DeleteRecordingsRequest request = new DeleteRecordingsRequest();
                request.setRecordId(r.getId());
                requestList.add(request);
            }
            return new DeleteRecordingsLoader(getContext(), requestList);
        }

        @Override
        public void onLoadFinished(Loader<List<RecordingBatchDeletedStatus>> loader, List<RecordingBatchDeletedStatus> data) {
            if (data == null) return;
            List<String> reasons = new ArrayList<>(data.size());
            for (RecordingBatchDeletedStatus status : data) {
                if (!status.isSuccess()) reasons.add(status.getReason());
            }
            if (reasons.size() <= 0) {
                mAllPrograms.removeAll(mRecordedPrograms);
                if (mAllPrograms.size() == 0) {
                    getActivity().finish();
                } else {
                    refreshUI();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<RecordingBatchDeletedStatus>> loader) {

        }
    };
    /**
     * Deletes only the recordings of mProgram that are marked WATCHED. args is null when the user
     * chose watched-only on a non-favourite, so the PIN is added only when a bundle was passed.
     */
    protected LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>> mDeleteBatchWatchedRecordingsLoaderCallback = new LoaderManager.LoaderCallbacks<List<RecordingBatchDeletedStatus>>() {
        @Override
        public Loader<List<RecordingBatchDeletedStatus>> onCreateLoader(int id, Bundle args) {
            List<DeleteRecordingsRequest> requestList = new ArrayList<>();
            List<Recording> recordings = ProgramHelper.getRecordingsFromProgram(mProgram);
            for (Recording r : recordings) {
                if (r.getWatchedState() == Recording.WatchedState.WATCHED) {
                    DeleteRecordingsRequest request = new DeleteRecordingsRequest();
                    request.setRecordId(r.getId());
                    if (args != null) {
                        request.setPinCode(args.getString(ARG_PIN_CODE));
                    }
                    requestList.add(request);
                }
            }
            return new DeleteRecordingsLoader(getContext(), requestList);
        }

        @Override
        public void onLoadFinished(Loader<List<RecordingBatchDeletedStatus>> loader, List<RecordingBatchDeletedStatus> data) {
            if (data == null) return;
            List<String> reasons = new ArrayList<>(data.size());
            for (RecordingBatchDeletedStatus status : data) {
                if (!status.isSuccess()) reasons.add(status.getReason());
            }
            // On full success, removes each recorded program whose recording is WATCHED. For
            // example, recorded programs whose states are watched, unwatched and watched lose two
            // entries.
            if (reasons.size() <= 0) {
                for (Program p : mRecordedPrograms) {
                    Recording recording = ProgramHelper.getRecordingFromProgram(p);
                    if (recording != null) {
                        if (recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                            mAllPrograms.remove(p);
                        }
                    }
                }
                if (mAllPrograms.size() == 0) {
                    getActivity().finish();
                } else {
                    refreshUI();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<RecordingBatchDeletedStatus>> loader) {

        }
    };
    /**
     * Adding a favourite first stores it locally, under the dvb-url key for a single program or
     * under the series id for a series, then sends the full local list to the server.
     */
    protected LoaderManager.LoaderCallbacks<Boolean> mSetFavoriteProgramLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            SetFavoriteProgramsRequest favoriteProgramsRequest = new SetFavoriteProgramsRequest();
            FavoriteProgramsWrapper favoriteProgramsWrapper = new FavoriteProgramsWrapper();

            if (mProgram.getSerieId() == null) {
                mFavoriteProgram = saveFavoriteProgramInLocal(EETVApplication.getContext());
            } else {
                mFavoriteProgram = saveFavoriteSerieInLocal();
            }

            favoriteProgramsWrapper.setFavoriteList(FavoriteProgramsManager.INSTANCE.getFavoritePrograms());
            favoriteProgramsRequest.setFavoriteProgramsWrapper(favoriteProgramsWrapper);

            return new SetFavoriteProgramsLoader(getContext(), favoriteProgramsRequest);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            if (data != null) {
                // A false result rolls the local save back. It uses the series id when there is
                // one, otherwise the "<dvbUrl>//<programId>" key. A null result leaves the local
                // list as it is and does not notify the subclass.
                if (!data) {
                    FavoriteProgramsManager.INSTANCE.remove(mFavoriteProgram, mProgram.getSerieId() != null ? mProgram.getSerieId() : buildFavoriteProgramId(mProgram).toString());
                }
                onFavoriteProgramLoadFinished(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    protected View.OnClickListener mOnFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFavoriteButtonClick();
        }
    };

    /**
     * If any recording of the program is watched, shows a three-button dialog (all, watched only,
     * cancel). Otherwise shows a yes/no dialog that includes the number of recorded programs.
     */
    protected View.OnClickListener mOnMultiDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RecordingHelper.hasWatchedPrograms(mProgram)) {
                showWatchedMultiDeleteConfirmationDialog(getResources().getString(R.string.multi_delete_title_text),
                        getResources().getString(R.string.multi_delete_body_text),
                        getResources().getString(R.string.all),
                        getResources().getString(R.string.watched_only),
                        getResources().getString(R.string.cancel),
                        CONFIRM_WATCHED_MULTI_DELETE_CODE);
            } else
                showMultiDeleteConfirmationDialog(getResources().getString(R.string.multi_delete_title_text),
                        getResources().getString(R.string.multi_delete_confirm_text), String.valueOf(mRecordedPrograms.size()),
                        getResources().getString(R.string.yes), getResources().getString(R.string.no),
                        CONFIRM_MULTI_DELETE_CODE);
        }
    };
    /**
     * Registered for the local "BROADCAST_EVENTS_UPDATED_RECORDING" action between onStart and
     * onStop, and only refreshes the subclass's extra information.
     */
    private BroadcastReceiver mRecordingsUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMiscInformation();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding ARG_PROGRAM; every loader reads
        // mProgram without a null check.
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        // Created here so it exists before any view is built; subclasses are left to attach it.
        mRecyclerViewAdapter = new SeriesCardRecyclerViewAdapter(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRecordingsUpdatedBroadcastReceiver, new IntentFilter("BROADCAST_EVENTS_UPDATED_RECORDING"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRecordingsUpdatedBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG_RECORDINGS", "AbstractSeriesCardFragment onResume");
        // Observers are added here and removed in onPause, so notifications refresh the card only
        // while it is resumed.
        EpgCurrentProgramsManager.getInstance().getLiveObservable().addObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
        startSyncingData();
    }

    private void startSyncingData() {
        // A new single-thread executor on every resume. The first update runs one minute after
        // resuming and then one minute after each run ends, on the executor's thread.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().updateReplays();
                UpdateManager.getInstance().updateCurrentPrograms();
            }
        }, recordingsSyncInterval.getMillis(), recordingsSyncInterval.getMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * update runs on whichever thread notifies the observable, so refresh(), which touches loaders
     * and the activity, is posted to the main looper.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        EpgCurrentProgramsManager.getInstance().getLiveObservable().deleteObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
        stopSyncingData();
    }

    /**
     * shutdown stops further scheduled runs without interrupting a running one. Clearing the field
     * lets the next onResume start afresh, and any exception from the call is logged instead of
     * thrown.
     */
    private void stopSyncingData() {
        try {
            executor.shutdown();
            executor = null;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Called by the recordings-updated broadcast receiver.
     */
    protected abstract void updateMiscInformation();

    /**
     * Called after a successful batch delete, and after a single forced delete on phones, once
     * mAllPrograms has been trimmed.
     */
    protected abstract void refreshUI();

    /**
     * Receives the merged, de-duplicated list sorted by ProgramHelper. From the in-home loader it
     * is never empty.
     */
    protected abstract void onProgramsFound(List<Program> data);

    /**
     * Called through the handler with the reason of a failed forced single delete.
     */
    protected abstract void onFailedDeleteRecording(String reason);

    /**
     * Receives the server's answer for adding or removing a favourite, after any local rollback.
     */
    protected abstract void onFavoriteProgramLoadFinished(boolean success);

    /**
     * Called by mOnFavoriteClickListener.
     */
    protected abstract void onFavoriteButtonClick();

    /**
     * Receives the Twitter events loader result, which may be null.
     */
    protected abstract void onTwitterEventsFound(List<HashTagChannelEvents> data);

    /**
     * In home, the recordings and replays are snapshotted before the search starts, because the
     * find callback merges these fields. restartLoader drops any load still running for the same
     * id. When the box is neither in nor out of home, nothing is reloaded. The fragment must be
     * attached, since getActivity() is used directly.
     */
    protected void refresh() {
        if (BoxHelper.isInHome()) {
            mRecordedPrograms = ProgramHelper.getRecordedProgramsFromProgram(mProgram);
            mReplays = ProgramHelper.getReplaysAsProgramsFromProgram(mProgram);
            getActivity().getSupportLoaderManager().restartLoader(FIND_PROGRAMS_LOADER, null, mFindProgramsLoaderCallback);
        } else if (BoxHelper.isOutOfHome()) {
            getActivity().getSupportLoaderManager().restartLoader(GET_OOH_PROGRAMS_LOADER, null, mGetOohProgramsLoaderCallback);
        }
    }

    /**
     * Counts distinct program ids across both lists and returns the count without storing it. For
     * example, recorded ids {a, b} and replay ids {b, c} give 3.
     */
    protected int setReadyToWatch(List<Program> recordedPrograms, List<Program> replays) {
        Set<String> readyToWatchAmount = new HashSet<>();
        for (Program program : recordedPrograms) {
            readyToWatchAmount.add(program.getId());
        }

        for (Program program : replays) {
            readyToWatchAmount.add(program.getId());
        }

        return readyToWatchAmount.size();
    }

    /**
     * Counts watched recordings and watched replays separately, with no de-duplication: a program
     * watched both as a recording and as a replay adds 2.
     */
    protected int setWatched(List<Program> recordedPrograms, List<Program> replays) {
        int watched = 0;

        for (Program program : recordedPrograms) {
            Recording recording = ProgramHelper.getRecordingFromProgram(program);
            if (recording != null && recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                watched++;
            }
        }

        for (Program program : replays) {
            Recording recording = ProgramHelper.getReplayFromProgram(program);
            if (recording != null && recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                watched++;
            }
        }
        return watched;
    }

    /**
     * For a series, or when the channel id matches no known channel, the builder stays empty.
     * Callers pass its text along as the key either way.
     */
    @NonNull
    private StringBuilder buildFavoriteProgramId(Program program) {
        StringBuilder favoriteProgramId = new StringBuilder();
        if (program.getSerieId() == null) {
            Channel channel = ChannelsManager.INSTANCE.getChannelById(program.getChannelId());
            if (channel != null) {
                favoriteProgramId.append(channel.getDvbUrl())
                        .append("//")
                        .append(program.getId());
            }
        }
        return favoriteProgramId;
    }

    /**
     * Wraps mProgram in a new FavoriteProgram and registers it locally under the dvb-url key
     * together with the current program list. The same object is returned so a rollback can remove
     * it.
     */
    @NonNull
    FavoriteProgram saveFavoriteProgramInLocal(Context context) {
        StringBuilder favoriteProgramId = buildFavoriteProgramId(mProgram);
        FavoriteProgram favoriteProgram;

        favoriteProgram = new FavoriteProgram(mProgram);
        FavoriteProgramsManager.INSTANCE.add(context, favoriteProgram, favoriteProgramId.toString(), mAllPrograms);

        return favoriteProgram;
    }

    /**
     * Series variant: same local registration, keyed by the series id instead.
     */
    private FavoriteProgram saveFavoriteSerieInLocal() {
        FavoriteProgram favoriteProgram;

        favoriteProgram = new FavoriteProgram(mProgram);
        FavoriteProgramsManager.INSTANCE.add(EETVApplication.getContext(), favoriteProgram, mProgram.getSerieId(), mAllPrograms);

        return favoriteProgram;
    }

    /**
     * Every show* method goes through setupCommonTransactionSteps, so any dialog tagged DIALOG is
     * removed in the same transaction that show() commits; at most one of these dialogs is open at
     * a time.
     */
    public void showInformationDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        InformationDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, confirmString, cancelString, requestCode).show(ft, DIALOG);
    }

    public void showMultiDeleteConfirmationDialog(String title, String body, String quantity, String confirmText, String cancelText, int requestCode) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        MultiDeleteRecordingsDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, quantity, confirmText, cancelText, requestCode).show(ft, DIALOG);
    }

    public void showWatchedMultiDeleteConfirmationDialog(String title, String body, String confirmText, String middleText, String cancelText, int requestCode) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        MultiDeleteWatchedRecordingsDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, confirmText, middleText, cancelText, requestCode).show(ft, DIALOG);
    }

    public void showFavoriteDeleteWarningDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        PicturedInformationDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, confirmString, cancelString, requestCode, mProgram).show(ft, DIALOG);
    }

    /**
     * The request code is stored before the dialog opens because onDialPressed later reads
     * mDeleteMode to pick the delete loader.
     */
    public void showPinRequestDialog(int requestCode, String title, String body, boolean errorOccured) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        mDeleteMode = requestCode;
        DialRequestDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, errorOccured, mDeleteMode).show(ft, DIALOG);
    }

    /**
     * The dialog receives the conflicting recording first, followed by the already validated ones.
     */
    public void showRecordingConflictDialog(ConflictRecordingsData conflicts, String title, String body, String confirmString, String cancelString, int requestCode) {
        FragmentTransaction ft = setupCommonTransactionSteps();
        List<ConflictRecording> conflictRecordings = new ArrayList<>();
        conflictRecordings.add(conflicts.getConflictRecording());
        conflictRecordings.addAll(conflicts.getValidatedRecordings());

        RecordingsConflictDialogFragment.newInstance(AbstractSeriesCardFragment.this, title, body, confirmString, cancelString, conflictRecordings, requestCode).show(ft, DIALOG);
    }

    /**
     * Uses the fragment manager this fragment belongs to, the same one the dialogs are shown in,
     * so the DIALOG tag lookup finds a previous dialog.
     */
    private FragmentTransaction setupCommonTransactionSteps() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }

        return ft;
    }

    /**
     * The PIN travels to the chosen loader in a fresh bundle. Delete modes other than the three
     * listed do nothing.
     */
    @Override
    public void onDialPressed(String pin, int requestCode) {
        Bundle args = new Bundle();
        args.putString(ARG_PIN_CODE, pin);
        if (mDeleteMode == ASK_PIN_FAVORITE_DELETE_CODE) {
            getActivity().getSupportLoaderManager().restartLoader(DELETE_RECORDING, args, mForceDeleteRecordingLoaderCallback);
        } else if (mDeleteMode == ASK_PIN_FAVORITE_MULTI_DELETE_CODE) {
            getActivity().getSupportLoaderManager().restartLoader(DELETE_RECORDINGS, args, mForceDeleteBatchRecordingsLoaderCallback);
        } else if (mDeleteMode == ASK_PIN_FAVORITE_WATCHED_DELETE_CODE) {
            getActivity().getSupportLoaderManager().restartLoader(DELETE_WATCHED_RECORDINGS, args, mDeleteBatchWatchedRecordingsLoaderCallback);
        }
    }

    /**
     * Only the favourite-warning codes are handled here; each opens the PIN dialog for the
     * matching delete mode. Other request codes are ignored.
     */
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        switch (requestCode) {
            // The confirmations open the PIN dialog with no error flag. A wrong PIN on the
            // multi-delete reopens it with the flag set.
            case ASK_PIN_FAVORITE_DELETE_CODE:
                showPinRequestDialog(ASK_PIN_FAVORITE_DELETE_CODE, getString(R.string.pin_request_generic_title), null, false);
                break;

            case ASK_PIN_FAVORITE_MULTI_DELETE_CODE:
                showPinRequestDialog(ASK_PIN_FAVORITE_MULTI_DELETE_CODE, getString(R.string.pin_request_generic_title), null, false);
                break;

            case ASK_PIN_FAVORITE_WATCHED_DELETE_CODE:
                showPinRequestDialog(ASK_PIN_FAVORITE_WATCHED_DELETE_CODE, getString(R.string.pin_request_generic_title), null, false);
                break;
        }
    }

    /**
     * Watched-only choice from the multi-delete dialog. If the series, or the single program when
     * there is no series id, is a favourite, a PIN is required through the warning dialog.
     * Otherwise the watched recordings are deleted at once with no arguments.
     */
    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
        switch (requestCode) {
            case CONFIRM_WATCHED_MULTI_DELETE_CODE:
                if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
                    showFavoriteDeleteWarningDialog(getString(R.string.delete_recording), getString(R.string.favorite_delete_warning_body), getString(R.string.enter_pin), getString(R.string.close), ASK_PIN_FAVORITE_WATCHED_DELETE_CODE);
                } else {
                    getActivity().getSupportLoaderManager().restartLoader(DELETE_WATCHED_RECORDINGS, null, mDeleteBatchWatchedRecordingsLoaderCallback);
                }
                break;
        }
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {

    }
}
