/*
 * Runs the main pane of the phone series card: the episode list, the ready-to-watch and watched
 * counters, and the buttons for recording or cancelling a series, toggling a favourite and
 * batch-deleting recordings. onCreate reads the card's programme and computes the counters.
 * onActivityCreated then loads Twitter hashtags (which in turn load the programmes), reuses the
 * cached mAllPrograms, or starts the in-home or out-of-home programmes loader. onProgramsFound
 * fills the adapter, picks the selected episode and sets up the views. Between onStart and onStop
 * the fragment observes the recordings, replay and timer managers and a local broadcast, and a
 * five-second runnable redraws the list. mProgram is shared state holding the episode currently
 * shown, and clicks and the timer-delete path replace it.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.CommandsHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.helper.TwitterHelper;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.CreateScheduledRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteScheduledTimerLoader;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.CenterLayoutManager;
import com.sollevia.netgem.eetv.widget.DeleteButton;
import com.sollevia.netgem.eetv.widget.RecyclerViewDivider;
import com.sollevia.netgem.eetv.widget.SeriesRecordButton;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SeriesCardPhoneMainFragment extends AbstractSeriesCardFragment implements Observer {

    /**
     * Set in onCreateView and nulled in onDestroyView, so asynchronous paths such as
     * onProgramsFound, update and updateProgramInfo check it before touching views.
     */
    private ViewHolder mViewHolder;
    /**
     * Read from the arguments in onCreate. When true, the first display selects mProgram in the
     * list instead of the last started episode.
     */
    private Boolean isFromEpg = false;
    /**
     * Lets onStop unregister only when onStart actually registered, which happens out of home
     * only.
     */
    private boolean mIsCommandsReceiverRegistered = false;
    private SeriesCardRecyclerViewAdapter.OnProgramClickListener mOnProgramClickListener = new SeriesCardRecyclerViewAdapter.OnProgramClickListener() {
        @Override
        public void onProgramClick(Program p) {
            // Passes false so a list click keeps the current left-button visibility. The parent
            // then opens details with the full list, the clicked programme and its first programme
            // type, so getProgramTypes must not be empty here.
            updateProgramInfo(p, false);
            ((SeriesCardPhoneFragment) getParentFragment()).showSeriesCardDetails(mAllPrograms, p, p.getProgramTypes().get(0));
        }
    };

    // Periodically refreshes the episodes list
    private Runnable mRefresher = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            // The runnable reposts itself every 5000 ms. onStart posts the first run and onStop
            // removes it, so the loop runs only while the fragment is started.
            getHandler().postDelayed(this, 5000);
        }
    };

    private BroadcastReceiver mOnCommandsRetrievedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the series button from mProgram once the commands list arrives. Only
            // registered out of home, where the button state comes from CommandsHelper.
            updateSeriesRecordingButton(mProgram, mViewHolder.recordSeriesButton);
        }
    };

    //*************************************
    //       LISTENERS
    //*************************************
    private View.OnClickListener mOnRecordSeriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to recordSeriesButton.
            onSeriesRecordClick((SeriesRecordButton) v);
        }
    };

    //*************************************
    //       CALLBACKS
    //*************************************

    private LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand> mScheduleRecordingLoaderCallback = new LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand>() {

        // These fields carry the target programme and the series flag from onCreateLoader to
        // onLoadFinished. A later restart of the same callbacks object overwrites them.
        Program program = null;
        boolean isSeries;

        @Override
        public Loader<MasterCreateRecordingCommand> onCreateLoader(int id, Bundle args) {

            CreateScheduledRecordingLoader loader = null;
            isSeries = args.getBoolean("ARG_IS_SERIES");
            // ARG_TARGET_PROGRAM is present only when onSeriesRecordClick had to pick a later live
            // or future episode. Otherwise the current mProgram is recorded.
            program = args.getParcelable("ARG_TARGET_PROGRAM") != null ? (Program) args.getParcelable("ARG_TARGET_PROGRAM") : mProgram;

            final CreateScheduledRecordingRequest createScheduledRecordingRequest = new CreateScheduledRecordingRequest();
            if (BoxHelper.isInHome()) {
                // The start time goes to the request in whole seconds. For example,
                // 1,500,000,001,999 ms becomes 1,500,000,001 by integer division.
                createScheduledRecordingRequest.setChannelId(program.getChannelId())
                        .setTime(program.getStartTime().getTime() / 1000)
                        .setSeries(isSeries);
                loader = new CreateScheduledRecordingLoader(getContext(), createScheduledRecordingRequest, true,
                        new BoxOperation(mProgram.getName(), new Date().getTime(), true));
            } else if (BoxHelper.isOutOfHome()) {
                // Out of home no loader is created, so no request is sent from here.
                loader = null; // don't use any loader
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<MasterCreateRecordingCommand> loader, final MasterCreateRecordingCommand command) {
            try {
                // Results are only handled in home, matching the only case where a loader was
                // built.
                if (BoxHelper.isInHome()) {
                    ((BaseLoader) loader).checkResponse();
                    //TOO MANY RECORDINGS
                    if (command != null) {
                        // A non-null command carries conflict data. Posting to the handler defers
                        // the dialog until after onLoadFinished returns.
                        final MasterCreateRecordingCommand data = command;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showRecordingConflictDialog(data.getConflictRecordingsData(),
                                        getString(R.string.too_many_recordings_title),
                                        getString(R.string.too_many_recordings_text, ConverterUtils.getDateForConflict(data.getConflictRecordingsData().getConflictRecording().getStartTime())),
                                        getString(R.string.cancel_selected),
                                        getString(R.string.back),
                                        CONFLICT_RECORDING_CODE);
                            }
                        });
                    } else { //ALL GOOD, NOT FULL
                        // A null command means the recording was scheduled without conflict, so
                        // the series button turns ENABLED.
                        updateVignetteAfterScheduling(true, isSeries);
                    }
                    // Runs after both outcomes so the label matches the button: ENABLED shows the
                    // cancel text and any other state shows the record text.
                    updateSeriesRecordingText();
                }
            } catch (Exception e) {
                // Any exception, including a failed checkResponse, leaves the button DISABLED with
                // the matching label.
                mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
                updateSeriesRecordingText();
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<MasterCreateRecordingCommand> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> mDeleteScheduledTimerCallback = new LoaderManager.LoaderCallbacks<Boolean>() {

        // Series flag kept from the arguments for onLoadFinished.
        boolean isSeries;

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            DeleteScheduledTimerLoader loader;
            DeleteScheduledTimerRequest deleteScheduledTimerRequest = new DeleteScheduledTimerRequest();
            // Reads the timer id from mProgram, so mProgram must own a timer here. Both callers
            // ensure it, either by checking findTimer or by switching mProgram to an episode that
            // has one.
            deleteScheduledTimerRequest.setTimerId(TimersHelper.findTimer(mProgram).getId());
            isSeries = args.getBoolean("ARG_IS_SERIES");
            loader = new DeleteScheduledTimerLoader(getContext(), deleteScheduledTimerRequest, true);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // True means the timer was deleted, so the button becomes DISABLED.
            if (data){ // DELETED, NOT FULL
                updateVignetteAfterScheduling(false, isSeries);
            } else { //Not deleted
                // Only a pending LOADING_TO_ENABLE state is rolled back to ENABLED. Other states
                // are left as they are.
                if (mViewHolder.recordSeriesButton.getState() == StatesImageView.State.LOADING_TO_ENABLE) {
                    mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
                }
            }
            updateSeriesRecordingText();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    //*********************************************************************************************
    //**************************************** METHODS ********************************************
    //*********************************************************************************************

    public static SeriesCardPhoneMainFragment newInstance(Program parcel) {
        // Shorthand that always stores isFromEpg as false.
        SeriesCardPhoneMainFragment data = new SeriesCardPhoneMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PROGRAM", parcel);
        args.putBoolean("ARG_IS_FROM_EPG", false);
        data.setArguments(args);
        return data;
    }
    /**
     * Same arguments as the single-argument factory, with the EPG origin given by the caller.
     */
    public static SeriesCardPhoneMainFragment newInstance(Program parcel, Boolean isFromEpg) {
        SeriesCardPhoneMainFragment data = new SeriesCardPhoneMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PROGRAM", parcel);
        args.putBoolean("ARG_IS_FROM_EPG", isFromEpg);
        data.setArguments(args);
        return data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgram = getArguments().getParcelable("ARG_PROGRAM");
        // Uses the inherited adapter, which must already exist when onCreate runs.
        mRecyclerViewAdapter.setOnProgramClickListener(mOnProgramClickListener);
        isFromEpg = getArguments().getBoolean("ARG_IS_FROM_EPG");
        // Counters are computed here once and recomputed in onProgramsFound only after recordings
        // were deleted.
        updateBottomCountView();
    }

    private void updateBottomCountView(){
        mReplays = ProgramHelper.getReplaysAsProgramsFromProgram(mProgram);
        mRecordedPrograms = ProgramHelper.getRecordedProgramsFromProgram(mProgram);
        Set<String> recordings = new HashSet<>();
        for (Program p : mReplays) {
            recordings.add(p.getId());
        }
        for (Program p : mRecordedPrograms) {
            recordings.add(p.getId());
        }
        mReadyToWatch = recordings.size();
        // Final counter values come from the inherited setReadyToWatch and setWatched, computed
        // over both the recorded and the replay lists.
        mReadyToWatch = setReadyToWatch(mRecordedPrograms, mReplays);
        mWatched = setWatched(mRecordedPrograms, mReplays);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens out of home only; onStop unregisters whenever it was registered here.
        if (BoxHelper.isOutOfHome()) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnCommandsRetrievedReceiver,
                    new IntentFilter("LOCAL_BROADCAST_COMMANDS_RETRIEVED"));
            mIsCommandsReceiverRegistered = true;
        }
        // Each notification from these three observables reaches update(). onStop removes the
        // fragment from all three.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
        TimersManager.INSTANCE.getTimerObservable().addObserver(this);
        // The first refresh runs 5000 ms after start, and mRefresher reposts itself from then on.
        getHandler().postDelayed(mRefresher, 5000);
    }

    @Override
    protected void updateMiscInformation() {

    }

    @Override
    public void onStop() {
        if (mIsCommandsReceiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnCommandsRetrievedReceiver);
            mIsCommandsReceiverRegistered = false;
        }
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
        TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
        // Stops the self-reposting refresher. Without this call it would keep running after stop.
        getHandler().removeCallbacks(mRefresher);
        // Cleanup runs before the superclass stop.
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.series_card_episodes_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.deleteEpisodesZone = (LinearLayout) v.findViewById(R.id.delete_episodes_zone);
        mViewHolder.recordSeriesSeparator = v.findViewById(R.id.record_series_separator);
        mViewHolder.bottomInfoView = v.findViewById(R.id.series_card_bottom_info);
        mViewHolder.recordSeriesZone = (LinearLayout)v.findViewById(R.id.record_series_zone);
        mViewHolder.durationNew = (TextView) v.findViewById(R.id.duration_new);
        mViewHolder.recordingNew = (TextView) v.findViewById(R.id.recording_new);
        mViewHolder.recordSeriesText = (TextView) v.findViewById(R.id.record_series_text);
        mViewHolder.readyToWatch = (TextView) v.findViewById(R.id.ready_to_watch_number);
        mViewHolder.watched = (TextView) v.findViewById(R.id.watched_number);
        mViewHolder.favoriteZone = v.findViewById(R.id.my_tv_zone);
        mViewHolder.favoriteButton = (Button) v.findViewById(R.id.favorite_button);
        mViewHolder.multiDeleteButton = (DeleteButton) v.findViewById(R.id.delete_button);
        mViewHolder.recordSeriesButton = (SeriesRecordButton) v.findViewById(R.id.record_series_button);
        mViewHolder.episodesRecyclerView = (RecyclerView) v.findViewById(R.id.episodes_list);
        mViewHolder.viewAnimator = (ViewAnimator) v.findViewById(R.id.series_card_animator);


        // Divider between episode rows, drawn in the list-divider colour.
        final RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.episodes_list_divider)));
        //noinspection ConstantConditions
        mViewHolder.episodesRecyclerView.addItemDecoration(recyclerViewDivider);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // May be null for an unknown channel, which skips the Twitter branch.
        final Channel channel = ChannelsManager.INSTANCE.getChannelById(mProgram.getChannelId());

        // Three paths. If hashtags are not loaded yet and the channel has a Twitter id, events are
        // fetched first and onTwitterEventsFound then loads the programmes. If a cached list
        // exists, it is reused. Otherwise programmes are loaded by the loader for the current home
        // mode.
        if (!((SeriesCardPhoneFragment) getParentFragment()).hasLoadedHashTags() && channel != null && !TextUtils.isEmpty(channel.getTwitterId())) {
            final Bundle args = new Bundle();
            args.putString("ARG_CHANNEL_TWITTER_ID", channel.getTwitterId());
            //noinspection ConstantConditions
            getActivity().getSupportLoaderManager().restartLoader(GET_TWITTER_CHANNELS_EVENTS_LOADER, args, mGetTwitterChannelsEventsLoaderCallbacks);
        } else if (mAllPrograms != null && !mAllPrograms.isEmpty()) {
            // While the recordings-deleted flag is set the cached list is not reused. onResume
            // refreshes instead when a refresh is also flagged.
            if (!UpdateManager.getInstance().isIsRecordingsDeleted()) {
                onProgramsFound(mAllPrograms);
            }
        } else { // Refresh
            if (BoxHelper.isInHome()){
                getActivity().getSupportLoaderManager().restartLoader(FIND_PROGRAMS_LOADER, null, mFindProgramsLoaderCallback);
            } else if (BoxHelper.isOutOfHome()){
                getActivity().getSupportLoaderManager().restartLoader(GET_OOH_PROGRAMS_LOADER, null, mGetOohProgramsLoaderCallback);
            }
        }

        // Out of home, the counters, favourite zone and separator are hidden, and the favourite
        // listener is attached only in home.
        if (BoxHelper.isOutOfHome()) {
            mViewHolder.bottomInfoView.setVisibility(View.GONE);
            mViewHolder.favoriteZone.setVisibility(View.GONE);
            mViewHolder.recordSeriesSeparator.setVisibility(View.GONE);
        } else {
            mViewHolder.bottomInfoView.setVisibility(View.VISIBLE);
            mViewHolder.favoriteZone.setVisibility(View.VISIBLE);
            mViewHolder.favoriteButton.setOnClickListener(mOnFavoriteClickListener);
        }

        // A series with one programme or none has no counters to show.
        if (mAllPrograms.size() <= 1) {
            mViewHolder.bottomInfoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh needs both flags, deletion and refresh-needed. onProgramsFound clears both.
        if (UpdateManager.getInstance().isIsRecordingsDeleted() && UpdateManager.getInstance().isIsRecordingsRefreshNeeded()) {
            refresh();
        }
    }

    @Override
    protected void onTwitterEventsFound(List<HashTagChannelEvents> events) {
        // Hashtags come only from the first event group that was returned.
        if (events != null && !events.isEmpty()) {
            //noinspection unchecked
            ((SeriesCardPhoneFragment) getParentFragment())
                    .setHashTags(TwitterHelper.getHashTagsForProgram(mProgram, events.get(0).getEvents()));
        }

        ((SeriesCardPhoneFragment) getParentFragment()).setHasLoadedHashTags(true);
        // Marks hashtags as loaded so onActivityCreated does not fetch them again, then always
        // loads the programmes, even when no events came back.
        getActivity().getSupportLoaderManager().restartLoader(FIND_PROGRAMS_LOADER, null, mFindProgramsLoaderCallback);
    }

    @Override
    protected void onProgramsFound(List<Program> programs) {
        // The loader can finish after the view is destroyed, in which case nothing is updated.
        if (mViewHolder != null) {
            // Counters are recomputed only after a deletion, and then both update flags are
            // cleared.
            if (UpdateManager.getInstance().isIsRecordingsDeleted()) {
                updateBottomCountView();
            }
            UpdateManager.getInstance().setIsRecordingsDeleted(false);
            UpdateManager.getInstance().setIsRecordingsRefreshNeeded(false);
            // Update adapter with the programs; a null or empty result shows just the card's own
            // programme, selected.
            if (programs == null || programs.isEmpty()) {
                programs = new ArrayList<>();
                programs.add(mProgram);
                mRecyclerViewAdapter.setSelectedPosition(0);
            }
            mRecyclerViewAdapter.setItems(programs);

            // Select the last started program on first display, or the program opened from the EPG
            if (mIsFirstDisplayed) {
                int position = 0;
                int ind = 0;
                for (Program p : programs) {
                    if (new Date().after(p.getStartTime())) {
                        position++;
                    }
                    if (isFromEpg && p.equals(mProgram)) {
                        position = ind + 1;
                        break;
                    }
                    ind++;
                }
                mRecyclerViewAdapter.setSelectedPosition(position > 0 ? position - 1 : 0);
                //setup left buttons visibility
                setupLeftButtonsVisibility(mProgram);
                // The pane shows the card's own mProgram and resets the left-button visibility,
                // whatever row was selected.
                updateProgramInfo(mProgram);
                mIsFirstDisplayed = false;
            } else {
                // On later loads the pane follows the currently selected row, falling back to the
                // first item when that row is null.
                if (mRecyclerViewAdapter.getItems().get(mRecyclerViewAdapter.getSelectedPosition()) != null) {
                    updateProgramInfo(mRecyclerViewAdapter.getItems().get(mRecyclerViewAdapter.getSelectedPosition()));
                } else {
                    updateProgramInfo(mRecyclerViewAdapter.getItems().get(0));
                }
            }

            // The layout manager and adapter are set once. Later loads only notify the adapter.
            if (mViewHolder.episodesRecyclerView.getAdapter() == null) {
                mViewHolder.episodesRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mViewHolder.episodesRecyclerView.setAdapter(mRecyclerViewAdapter);
            } else {
                mViewHolder.episodesRecyclerView.getAdapter().notifyDataSetChanged();
            }

            mViewHolder.viewAnimator.setDisplayedChild(1);

            // Update the ready counter view

            mViewHolder.readyToWatch.setText(mReadyToWatch < 10 ? String.format(Locale.getDefault(), "%s%s", "0", mReadyToWatch) : String.valueOf(mReadyToWatch));
            // Update the watched counter view
            mViewHolder.watched.setText(mWatched < 10 ? String.format(Locale.getDefault(), "%s%s", "0", mWatched) : String.valueOf(mWatched));

            // Update the delete button listener
            if (mRecordedPrograms.size() >= 1 && BoxHelper.isInHome()) {
                mViewHolder.deleteEpisodesZone.setVisibility(View.VISIBLE);
                mViewHolder.multiDeleteButton.setOnClickListener(mOnMultiDeleteClickListener);
            } else {
                mViewHolder.deleteEpisodesZone.setVisibility(View.GONE);
            }

            // The series record zone appears only for programmes that have a series id.
            if (mProgram.getSerieId() != null) {
                mViewHolder.recordSeriesZone.setVisibility(View.VISIBLE);
                mViewHolder.recordSeriesButton.setOnClickListener(mOnRecordSeriesClickListener);
            } else {
                mViewHolder.recordSeriesZone.setVisibility(View.GONE);
            }

            // One programme or none hides the counters. With more, they are shown in home only, so
            // out of home they stay hidden.
            if (programs.size() <= 1) {
                mViewHolder.bottomInfoView.setVisibility(View.GONE);
            } else if (BoxHelper.isInHome()){
                mViewHolder.bottomInfoView.setVisibility(View.VISIBLE);
            }

            // Posted so the scroll runs after the new items are laid out. The holder is checked
            // again because the view may be destroyed before the runnable runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mViewHolder != null) mViewHolder.episodesRecyclerView.smoothScrollToPosition(mRecyclerViewAdapter.getSelectedPosition());
                }
            });
        }
    }

    @Override
    protected void onFavoriteButtonClick() {

        // A pending image shows while the loader runs, and onFavoriteProgramLoadFinished replaces
        // it.
        mViewHolder.favoriteButton.setBackgroundResource(R.drawable.pending_acqua_3d);

        // The favourite key is the series id when present, else the programme id. Add and remove
        // share one loader id, so restarting replaces any request still pending.
        if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) { // Already a favorite, we remove it
            getActivity().getSupportLoaderManager().restartLoader(SET_FAVORITE_PROGRAM_LOADER, null, mRemoveFavoriteProgramLoaderCallback);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(SET_FAVORITE_PROGRAM_LOADER, null, mSetFavoriteProgramLoaderCallback);
        }
    }

    @Override
    protected void onFavoriteProgramLoadFinished(boolean data) {
        // The icon follows the manager's state after the load; a failed request has already been
        // rolled back there.
        if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.unfavorite_3d_icon);
        } else {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_3d_icon);
        }
    }

    @Override
    protected void onFailedDeleteRecording(String message) {
        // A message is required, because a switch on a null string throws. For "isFavorite" and
        // unknown messages nothing is shown.
        switch (message) {
            case "isBeingWatched":
                showInformationDialog(
                        getResources().getString(R.string.delete_recording),
                        getResources().getString(R.string.watched_delete_body_text),
                        getResources().getString(R.string.close), null, CANT_DELETE_WATCHED_CODE);
                break;
            case "wrongPinCode":
                // A wrong PIN asks for it again under the favourite-delete code.
                showPinRequestDialog(ASK_PIN_FAVORITE_DELETE_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;

            case "isFavorite":
                break;
        }
    }

    @Override
    protected void refreshUI() {
        if (mAllPrograms != null) {
            mRecyclerViewAdapter.setItems(mAllPrograms);
        }
        updateProgramInfo(mProgram);
        mRecyclerViewAdapter.notifyDataSetChanged();
        // Batch delete starts DISABLED after each UI refresh.
        mViewHolder.multiDeleteButton.setState(StatesImageView.State.DISABLED);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call so later callbacks see no views and skip their
        // updates.
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * In home, ENABLED means a series recording is scheduled or the series is recorded. Out of
     * home, it means the create-series-timer command has completed. Every other case, including
     * neither mode, gives DISABLED.
     */
    private void updateSeriesRecordingButton(Program program, StatesImageView button) {

        boolean isScheduledRecording = false;
        if (BoxHelper.isInHome()) {
            if (ProgramHelper.isScheduledSeriesRecording(program) && ProgramHelper.isScheduledSeriesRecording(program)
                    || ProgramHelper.isSeriesRecorded(program)) {
                isScheduledRecording = true;
            }
        } else if (BoxHelper.isOutOfHome()) {
            if (CommandsHelper.isCreateSeriesTimerCompleted(program)) {
                isScheduledRecording = true;
            }
        }
        if (isScheduledRecording) {
            button.setState(StatesImageView.State.ENABLED);
        } else {
            button.setState(StatesImageView.State.DISABLED);
        }
    }

    private void setupLeftButtonsVisibility(Program program) {
        mViewHolder.recordSeriesZone.setVisibility(TextUtils.isEmpty(program.getSerieId()) ? View.GONE : View.VISIBLE);
        // The delete zone is shown only when the programme has a recording.
        mViewHolder.deleteEpisodesZone.setVisibility((ProgramHelper.getRecordingFromProgram(program) == null) ? View.GONE : View.VISIBLE);
    }

    private void updateProgramInfo(final Program program) {
        updateProgramInfo(program, true);
    }

    /**
     * mProgram is replaced even when the view is gone, so later actions target this programme.
     */
    private void updateProgramInfo(final Program program, boolean updateLeftButtonsVisibility) {
        mProgram = program;
        if (mViewHolder != null) {
            if (updateLeftButtonsVisibility) {
                setupLeftButtonsVisibility(program);
            }
            updateSeriesRecordingButton(mProgram, mViewHolder.recordSeriesButton);
            ((SeriesCardPhoneFragment) getParentFragment()).updateProgramTitle(mProgram.getSeasonName() != null && !mProgram.getSeasonName().isEmpty()
                    ? mProgram.getSeasonName()
                    : mProgram.getName());
            ((SeriesCardPhoneFragment) getParentFragment())
                    .updateChannelLogo(ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap()));
            updateSeriesRecordingText();
            // The favourite icon follows the fragment's argument programme, not the shown episode.
            // A favourite on either its series id or its id counts.
            Program activityProgram = getArguments().getParcelable("ARG_PROGRAM");
            if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(activityProgram.getSerieId())
                    || FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(activityProgram.getId())) {
                mViewHolder.favoriteButton.setBackgroundResource(R.drawable.unfavorite_3d_icon);
            } else {
                mViewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_3d_icon);
            }
            // Redraws only the selected row.
            mRecyclerViewAdapter.notifyItemChanged(mRecyclerViewAdapter.getSelectedPosition());
        }
    }

    /**
     * Label depends only on the button state, so it must be called after every state change.
     */
    private void updateSeriesRecordingText() {
        if (mViewHolder.recordSeriesButton.getState() == StatesImageView.State.ENABLED) {
            mViewHolder.recordSeriesText.setText(getString(R.string.cancel_series));
        } else {
            mViewHolder.recordSeriesText.setText(getString(R.string.record_series));
        }
    }

    @Override
    public void updateVignetteAfterScheduling(boolean scheduled, boolean isSeries) {
        if (!scheduled) {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
        } else {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
        }
        // The whole list is redrawn so episode rows show the new timer state.
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * mProgram is switched to the first episode, in list order, that owns a timer, because the
     * delete loader reads the timer id from mProgram. If no episode has a timer, no request is sent.
     */
    private void deleteSeriesTimerThroughFirstEpisodeWithOne(Bundle args) {
        for (Program program : mAllPrograms) {
            if (TimersHelper.findTimer(program) != null) {
                mProgram = program;
                getActivity().getSupportLoaderManager().restartLoader(DELETE_SCHEDULED_TIMER, args, mDeleteScheduledTimerCallback);
                break;
            }
        }
    }

    /**
     * If a series recording is scheduled, a click deletes its timer; otherwise it schedules a
     * series recording. The button goes into LOADING_TO_ENABLE while a request runs.
     */
    private void onSeriesRecordClick(final SeriesRecordButton button) {

        Bundle args = new Bundle();
        if (ProgramHelper.isScheduledSeriesRecording(mProgram)) {
            // Unless the series is both fully recorded and recorded, the timer is always deleted
            // through the first episode that owns one.
            if (!ProgramHelper.isFullyRecorded(mProgram) || !ProgramHelper.isSeriesRecorded(mProgram)) {
                // DELETE series timer, using the first program that has one
                button.setState(StatesImageView.State.LOADING_TO_ENABLE);
                args.putBoolean("ARG_IS_SERIES", true);
                deleteSeriesTimerThroughFirstEpisodeWithOne(args);

            } else {

                button.setState(StatesImageView.State.LOADING_TO_ENABLE);
                args.putBoolean("ARG_IS_SERIES", true);
                // The current episode's own timer is used when it has one, which avoids switching
                // mProgram.
                if (TimersHelper.findTimer(mProgram) != null) {
                    getActivity().getSupportLoaderManager().restartLoader(DELETE_SCHEDULED_TIMER, args, mDeleteScheduledTimerCallback);
                } else {
                    deleteSeriesTimerThroughFirstEpisodeWithOne(args);
                }
            }
        } else {
            args.putBoolean("ARG_IS_SERIES", true);
            button.setState(StatesImageView.State.LOADING_TO_ENABLE);

            // A live or future current episode is scheduled directly, and the callback falls back
            // to mProgram.
            if (ProgramHelper.isLive(mProgram) || ProgramHelper.isFuture(mProgram)) {
                getActivity().getSupportLoaderManager().restartLoader(SCHEDULE_RECORDING_LOADER, args, mScheduleRecordingLoaderCallback);

            } else { // If it's all past, we have to search for the first live or future one and send it as the target program
                Program program = null;
                // Picks the first live or future episode in list order.
                for (Program p : mAllPrograms) {
                    if (ProgramHelper.isLive(p) || ProgramHelper.isFuture(p)) {
                        program = p;
                        break;
                    }
                }
                if (program != null) {
                    args.putParcelable("ARG_TARGET_PROGRAM", program);
                    getActivity().getSupportLoaderManager().restartLoader(SCHEDULE_RECORDING_LOADER, args, mScheduleRecordingLoaderCallback);
                } else {
                    // With nothing left to schedule, the button is restored from the real
                    // recording state.
                    updateSeriesRecordingButton(mProgram, button);
                    updateSeriesRecordingText();
                }
            }
        }
    }

    //******************************************************************************************
    //********************************* DIALOG CALLBACKS ***************************************
    //******************************************************************************************

    @Override
    public void onDialPressed(String pin, int requestCode) {
        // The PIN travels to the delete loader in its arguments.
        Bundle args = new Bundle();
        args.putString("ARG_PIN_CODE", pin);
        // Loader 8 is shared with the non-PIN batch delete, so only one of them runs at a time.
        // A PIN asked for the watched recordings (code 18) goes to their loader 9 instead.
        mViewHolder.multiDeleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
        //noinspection ConstantConditions
        if (mDeleteMode == ASK_PIN_FAVORITE_WATCHED_DELETE_CODE) {
            getActivity().getSupportLoaderManager().restartLoader(DELETE_WATCHED_RECORDINGS, args, mDeleteBatchWatchedRecordingsLoaderCallback);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(DELETE_RECORDINGS, args, mForceDeleteBatchRecordingsLoaderCallback);
        }
    }

    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        // Both confirmations delete all recordings. For a favourite series or programme, a PIN
        // warning is shown first with the multi-delete code.
        switch (requestCode) {
            case CONFIRM_MULTI_DELETE_CODE:
            case CONFIRM_WATCHED_MULTI_DELETE_CODE:
                if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
                    showFavoriteDeleteWarningDialog(
                            getString(R.string.delete_recording),
                            getString(R.string.favorite_delete_warning_body),
                            getString(R.string.enter_pin),
                            getString(R.string.close),
                            ASK_PIN_FAVORITE_MULTI_DELETE_CODE);

                } else {
                    mViewHolder.multiDeleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                    //noinspection ConstantConditions
                    getActivity().getSupportLoaderManager().restartLoader(DELETE_RECORDINGS, null, mDeleteBatchRecordingsLoaderCallback);
                }
                break;
        }
        // The superclass also receives every code, including those handled above.
        super.onPositiveButtonClick(requestCode, args);
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
        // Only the watched-recordings confirmation has a middle-button action.
        switch (requestCode) {
            // The middle button deletes only watched recordings (loader 9). Favourites go through
            // a PIN warning with code 18.
            case CONFIRM_WATCHED_MULTI_DELETE_CODE:
                if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
                    showFavoriteDeleteWarningDialog(
                            getString(R.string.delete_recording),
                            getString(R.string.favorite_delete_warning_body),
                            getString(R.string.enter_pin),
                            getString(R.string.close),
                            ASK_PIN_FAVORITE_WATCHED_DELETE_CODE);

                } else {
                    mViewHolder.multiDeleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                    //noinspection ConstantConditions
                    getActivity().getSupportLoaderManager().restartLoader(DELETE_WATCHED_RECORDINGS, null, mDeleteBatchWatchedRecordingsLoaderCallback);
                }
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observers are called on whichever thread notifies, so the view work is moved to the UI
        // thread.
        super.update(o, arg);
        if (mRecyclerViewAdapter != null && mViewHolder != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed between posting and running.
                    if (mViewHolder == null) return;
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    updateSeriesRecordingButton(mProgram, mViewHolder.recordSeriesButton);
                    updateSeriesRecordingText();
                }
            });
        }
    }

    //*********************************************************************************************
    //**************************************** INNER CLASSES **************************************
    //*********************************************************************************************

    private static class ViewHolder {

        // New Feature Texts
        TextView durationNew;
        TextView recordingNew;
        TextView watched;

        // Left Buttons and Containers
        View recordSeriesSeparator;
        LinearLayout recordSeriesZone;
        LinearLayout deleteEpisodesZone;
        View favoriteZone;

        // Multi Delete Button
        DeleteButton multiDeleteButton;

        //Favorite
        Button favoriteButton;

        // Record Series Button
        SeriesRecordButton recordSeriesButton;
        /**
         * Shows the record or the cancel label, depending on recordSeriesButton's state.
         */
        TextView recordSeriesText;

        // Bottom info and counters
        View bottomInfoView;
        /**
         * Zero-padded count filled in onProgramsFound.
         */
        TextView readyToWatch;

        // Episodes' List
        RecyclerView episodesRecyclerView;

        // View Animator
        ViewAnimator viewAnimator;
    }
}
