/*
 * Shows one programme's card on a tablet: the programme's airings or episodes in a scrolling list,
 * details of the selected one, and zones for series recording, batch delete and favourite.
 * onCreate reads the programme from the arguments and derives its recorded and replay lists.
 * onActivityCreated can fetch Twitter hashtags first, then restartLoader loads the airings.
 * onProgramsFound fills the adapter, picks a selected row and hands it to updateProgramInfos,
 * which rebinds the details and the child ButtonsFragment. mProgram is shared state that row
 * clicks, cancelling a series and loader results replace. Between onStart and onStop the fragment
 * observes the recordings, replay and timer managers and redraws the list every 5 seconds.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.CommandsHelper;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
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
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RecordingsConflictDialogFragment;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.CenterLayoutManager;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;
import com.sollevia.netgem.eetv.widget.CurrentProgramListItemView;
import com.sollevia.netgem.eetv.widget.DeleteButton;
import com.sollevia.netgem.eetv.widget.ProgramListItemView;
import com.sollevia.netgem.eetv.widget.RecordedProgramListItemView;
import com.sollevia.netgem.eetv.widget.RecyclerViewDivider;
import com.sollevia.netgem.eetv.widget.ReplayProgramListItemView;
import com.sollevia.netgem.eetv.widget.SeriesRecordButton;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Besides the dialog callbacks, it acts as ButtonsFragment.Listener so the child button bar can
 * report schedule, reminder and delete changes. It also acts as Observer so the manager
 * observables can notify it. mProgram, mRecyclerViewAdapter, mAllPrograms, the loader ids and the
 * request codes are declared in AbstractSeriesCardFragment, not here.
 */
public class SeriesCardTabletFragment extends AbstractSeriesCardFragment implements
        InformationDialogFragment.OnDialogButtonClickListener,
        RecordingsConflictDialogFragment.OnConflictHandling,
        ButtonsFragment.Listener, Observer {

    /**
     * Child indexes of the switcher ViewAnimator. They must follow the order of its children in
     * series_card_layout.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;

    /**
     * Child indexes of titleAnimator. onRecordingDeleted shows LOADING while a refresh runs, and
     * onProgramsFound switches to MULTI.
     */
    private static final int TITLE_VIEW_LOADING = 0;
    private static final int TITLE_VIEW_SINGLE = 1;
    private static final int TITLE_VIEW_MULTI = 2;

    /**
     * Child indexes of readyToWatchAnimator. MULTI shows the ready-to-watch and watched counters,
     * and SINGLE is chosen when the card collapses to a single broadcast.
     */
    private static final int READY_TO_WATCH_VIEW_SINGLE = 0;
    private static final int READY_TO_WATCH_VIEW_MULTI = 1;

    public static final String TAG = "SeriesCardTabletFragment";

    /**
     * Created in onCreateView and set to null in onDestroyView. That is why the scroll runnable
     * posted from onProgramsFound checks it before use.
     */
    private ViewHolder mViewHolder;
    /**
     * Stays null unless onTwitterEventsFound receives a non-empty event list. updateProgramInfos
     * displays only its first entry.
     */
    private List<String> mHashTags;

    /**
     * Read back from ARG_IS_FROM_EPG in onCreate. In onProgramsFound it makes the card's own
     * programme the selected row instead of the last airing that has already started.
     */
    private Boolean isFromEpg = false; // this boolean is true if it was opened from the epg

    /**
     * Same as the two-argument factory called with isFromEpg set to false.
     */
    public static SeriesCardTabletFragment newInstance(Program program) {
        SeriesCardTabletFragment fragment = new SeriesCardTabletFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PROGRAM", program);
        args.putBoolean("ARG_IS_FROM_EPG", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The argument keys must match those read in onCreate. updateProgramInfos also reads
     * ARG_PROGRAM again, so the favourite icon follows the programme the card was opened with, not
     * the selected row.
     */
    public static SeriesCardTabletFragment newInstance(Program program, boolean isFromEpg) {
        SeriesCardTabletFragment fragment = new SeriesCardTabletFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PROGRAM", program);
        args.putBoolean("ARG_IS_FROM_EPG", isFromEpg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the view references looked up once in onCreateView, so the update methods do not call
     * findViewById again. A fresh instance is built each time the view is created.
     */
    private static class ViewHolder {
        ViewAnimator titleAnimator;
        ViewAnimator readyToWatchAnimator;

        SeriesRecordButton recordSeriesButton;
        DeleteButton multiDeleteButton;
        ViewAnimator switcher;

        TextView readyToWatchAmount;
        TextView recordSeriesText;
        View episodesContainer;
        TextView seriesText;
        TextView episodesText;
        TextView watchedAmount;

        RecyclerView episodesRecyclerView;

        RelativeLayout deleteEpisodesZone;
        RelativeLayout favoriteZone;
        RelativeLayout recordSeriesZone;
        ChannelLogoView channelIcon;
        TextView programTitle;
        Button favoriteButton;
        ProgramListItemView programListItemView;
        CurrentProgramListItemView currentProgramListItemView;
        ReplayProgramListItemView replayProgramListItemView;
        RecordedProgramListItemView recordedProgramListItemView;
        TextView text;
        View textDescriptionSeparator;
        TextView descriptionText;
        ImageView programImage;
        View twitterHashTagsWrapper;
        TextView twitterHashTags;
        TextView durationText;
        TextView durationTitle;
        TextView watchedText;
        TextView recordingWatchedText;
        TextView watchedTitle;
        TextView recordingWatchedTitle;
        TextView programStatus;
        TextView durationNewText;
        TextView recordingNewText;
        TextView recordingDurationText;
        TextView recordingDurationTitle;
        ImageView restartIcon;
        TextView restartText;
        TextView expirationText;
    }

    /**
     * Selecting a row in the episodes list makes that programme the card's current mProgram and
     * rebinds the detail area and the button bar to it.
     */
    private SeriesCardRecyclerViewAdapter.OnProgramClickListener mOnProgramClickListener =
            new SeriesCardRecyclerViewAdapter.OnProgramClickListener() {
                @Override
                public void onProgramClick(Program program) {
                    updateProgramInfos(program);
                    updateButtonsFragment();
                }
            };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorded and replay lists are derived once here from the opening programme.
        // onProgramsFound recomputes the counters from these same lists, not from the loaded
        // programmes.
        mProgram = getArguments().getParcelable("ARG_PROGRAM");
        mRecordedPrograms = ProgramHelper.getRecordedProgramsFromProgram(mProgram);
        mReplays = ProgramHelper.getReplaysAsProgramsFromProgram(mProgram);
        // The click listener is attached here, before onProgramsFound attaches the adapter to the
        // RecyclerView.
        mRecyclerViewAdapter.setOnProgramClickListener(mOnProgramClickListener);
        mReadyToWatch = setReadyToWatch(mRecordedPrograms, mReplays);
        mWatched = setWatched(mRecordedPrograms, mReplays);
        isFromEpg = getArguments().getBoolean("ARG_IS_FROM_EPG");
    }

    /**
     * Registered only when the box is out of home. When commands arrive it redraws the series
     * button from the command state.
     */
    private BroadcastReceiver mOnCommandsRetrievedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOOHSeriesRecordingsButton();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStop guards unregistering with the same isOutOfHome check, so registration and
        // unregistration stay paired across the started period.
        if (BoxHelper.isOutOfHome()) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnCommandsRetrievedReceiver,
                    new IntentFilter("LOCAL_BROADCAST_COMMANDS_RETRIEVED"));
        }
        // The observers added here are removed in onStop, so update() runs only while the fragment
        // is started.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
        TimersManager.INSTANCE.getTimerObservable().addObserver(this);
        // The first refresh runs 5000 ms after start. mRefresher then reposts itself every 5000 ms
        // until onStop removes it.
        getHandler().postDelayed(mRefresher, 5000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BoxHelper.isOutOfHome()) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnCommandsRetrievedReceiver);
        }

        // Removing the observers before the view can be destroyed keeps update() from touching a
        // null mViewHolder.
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
        TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
        // Without this removal, mRefresher would keep reposting itself after the fragment stops.
        getHandler().removeCallbacks(mRefresher);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();

        final View v = inflater.inflate(R.layout.series_card_layout, container, false);

        mViewHolder.recordSeriesButton = (SeriesRecordButton) v.findViewById(R.id.record_series_button);
        mViewHolder.multiDeleteButton = (DeleteButton) v.findViewById(R.id.delete_button);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.readyToWatchAnimator = (ViewAnimator) v.findViewById(R.id.ready_to_watch_animator);
        mViewHolder.titleAnimator = (ViewAnimator) v.findViewById(R.id.title_animator);
        mViewHolder.readyToWatchAmount = (TextView) v.findViewById(R.id.ready_to_watch_number);
        mViewHolder.recordSeriesText = (TextView) v.findViewById(R.id.record_series_text);
        mViewHolder.episodesContainer = v.findViewById(R.id.episodes_container);
        mViewHolder.seriesText = (TextView) v.findViewById(R.id.series_text);
        mViewHolder.episodesText = (TextView) v.findViewById(R.id.episodes_text);
        mViewHolder.watchedAmount = (TextView) v.findViewById(R.id.watched_number);

        mViewHolder.episodesRecyclerView = (RecyclerView) v.findViewById(R.id.episodes_list);
        // Draws a divider between the episode rows, using a solid colour taken from resources.
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(new ColorDrawable(
                ContextCompat.getColor(getContext(), R.color.episodes_list_divider)));
        mViewHolder.episodesRecyclerView.addItemDecoration(recyclerViewDivider);

        mViewHolder.deleteEpisodesZone = (RelativeLayout) v.findViewById(R.id.delete_episodes_zone);
        mViewHolder.favoriteZone = (RelativeLayout) v.findViewById(R.id.my_tv_zone);
        mViewHolder.recordSeriesZone = (RelativeLayout) v.findViewById(R.id.record_series_zone);

        mViewHolder.channelIcon = (ChannelLogoView) v.findViewById(R.id.channel_icon);
        mViewHolder.programTitle = (TextView) v.findViewById(R.id.program_title);
        mViewHolder.favoriteButton = (Button) v.findViewById(R.id.favorite_button);
        mViewHolder.programListItemView = (ProgramListItemView) v.findViewById(R.id.program_view);
        mViewHolder.currentProgramListItemView = (CurrentProgramListItemView) v.findViewById(R.id.current_program_view);
        mViewHolder.replayProgramListItemView = (ReplayProgramListItemView) v.findViewById(R.id.replay_program_view);
        mViewHolder.recordedProgramListItemView = (RecordedProgramListItemView) v.findViewById(R.id.recorded_program_view);
        mViewHolder.text = (TextView) v.findViewById(R.id.text);
        mViewHolder.textDescriptionSeparator = v.findViewById(R.id.text_description_separator);
        mViewHolder.descriptionText = (TextView) v.findViewById(R.id.description_text);
        mViewHolder.programImage = (ImageView) v.findViewById(R.id.program_image);

        mViewHolder.twitterHashTagsWrapper = v.findViewById(R.id.twitter_hash_tags_wrapper);
        mViewHolder.twitterHashTags = (TextView) v.findViewById(R.id.twitter_hash_tags);

        mViewHolder.durationTitle = (TextView) v.findViewById(R.id.duration_text);
        mViewHolder.durationText = (TextView) v.findViewById(R.id.duration_text_data);
        mViewHolder.watchedText = (TextView) v.findViewById(R.id.watched_text_data);
        mViewHolder.recordingWatchedText = (TextView) v.findViewById(R.id.recording_watched_text_data);
        mViewHolder.watchedTitle = (TextView) v.findViewById(R.id.watched_text);
        mViewHolder.recordingWatchedTitle = (TextView) v.findViewById(R.id.recording_watched_text);
        mViewHolder.programStatus = (TextView) v.findViewById(R.id.program_status);
        mViewHolder.durationNewText = (TextView) v.findViewById(R.id.duration_new);
        mViewHolder.recordingNewText = (TextView) v.findViewById(R.id.recording_new);
        mViewHolder.recordingDurationText = (TextView) v.findViewById(R.id.recording_duration_text_data);
        mViewHolder.recordingDurationTitle = (TextView) v.findViewById(R.id.recording_duration_text);
        mViewHolder.restartIcon = (ImageView) v.findViewById(R.id.restart_available_btn);
        mViewHolder.restartText = (TextView) v.findViewById(R.id.restart_available_txt);
        mViewHolder.expirationText = (TextView) v.findViewById(R.id.expiration_txt);

        // Sizes the programme image to one fifth of the screen width in pixels, using integer
        // division. For example, a 1280 px wide screen gives a 256 px wide image.
        int l = getResources().getDisplayMetrics().widthPixels;
        mViewHolder.programImage.getLayoutParams().width = l / 5;
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Channel channel;
        // The logo view is configured before bind so the text fallback uses these settings. The
        // logo is looked up by the programme's zap number, while the channel used for Twitter is
        // looked up by channel id.
        mViewHolder.channelIcon.setMaxLines(1);
        mViewHolder.channelIcon.setTextSize(getContext()
                .getResources().getDimensionPixelSize(R.dimen.generic_small_text_size));
        mViewHolder.channelIcon.setTypeFace(getContext().getString(R.string.font_rubrik_light));
        mViewHolder.channelIcon.bind(ChannelsManager.INSTANCE.
                getChannelByZap(mProgram.getChannelZap()));

        channel = ChannelsManager.INSTANCE.
                getChannelById(mProgram.getChannelId());

        // With a Twitter id, the hashtag loader runs first, and its handler onTwitterEventsFound
        // calls restartLoader. That way the airings load after mHashTags is known. Without a
        // Twitter id, the airings load right away.
        if (channel != null && !TextUtils.isEmpty(channel.getTwitterId())) {
            Bundle args = new Bundle();
            args.putString("ARG_CHANNEL_TWITTER_ID", channel.getTwitterId());
            getActivity().getSupportLoaderManager().restartLoader(GET_TWITTER_CHANNELS_EVENTS_LOADER, args, mGetTwitterChannelsEventsLoaderCallbacks);
        } else {
            restartLoader();
        }

        // Out of home, the favourite zone and the counters are hidden, and the favourite click
        // listener is never attached.
        if (BoxHelper.isOutOfHome()) {
            mViewHolder.favoriteZone.setVisibility(View.GONE);
            mViewHolder.readyToWatchAnimator.setVisibility(View.GONE);
        } else {
            mViewHolder.favoriteButton.setOnClickListener(mOnFavoriteClickListener);
            mViewHolder.readyToWatchAnimator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the airings loader by box mode. If the box is neither in home nor out of home, no
     * loader starts and the switcher stays on the loading view.
     */
    protected void restartLoader() {
        if (BoxHelper.isInHome()) {
            getActivity().getSupportLoaderManager().restartLoader(FIND_PROGRAMS_LOADER, null, mFindProgramsLoaderCallback);
        } else if (BoxHelper.isOutOfHome()) {
            getActivity().getSupportLoaderManager().restartLoader(GET_OOH_PROGRAMS_LOADER, null, mGetOohProgramsLoaderCallback);
        }
    }

    /**
     * Only the first HashTagChannelEvents entry is used. A null or empty list leaves mHashTags
     * unchanged, but the airings load still starts.
     */
    @Override
    protected void onTwitterEventsFound(List<HashTagChannelEvents> hashTagChannelEventsList) {
        if (hashTagChannelEventsList != null && !hashTagChannelEventsList.isEmpty()) {
            mHashTags = TwitterHelper.getHashTagsForProgram(mProgram, hashTagChannelEventsList.get(0)
                    .getEvents());
        }
        restartLoader();
    }

    @Override
    protected void onProgramsFound(List<Program> programs) {
        // Clears both UpdateManager flags that onResume tests, so a refresh already done here is
        // not triggered again on the next resume.
        UpdateManager.getInstance().setIsRecordingsDeleted(false);
        UpdateManager.getInstance().setIsRecordingsRefreshNeeded(false);
        // A null or empty result shows just the card's own programme, and the selected position is
        // reset to that single row.
        if (programs == null || programs.isEmpty()) {
            final List<Program> soloProgram = new ArrayList<>();
            soloProgram.add(mProgram);
            mRecyclerViewAdapter.setSelectedPosition(0);
            mRecyclerViewAdapter.setItems(soloProgram);
        } else {
            // position counts every airing whose start time has passed, and it is decremented to
            // an index below. For example, with four airings of which two have started, position
            // is 2 and row 1 is selected. When opened from the EPG, reaching mProgram at index 3
            // sets position to 4 and stops the loop, which selects row 3. If no airing has
            // started, row 0 is selected.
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
            mRecyclerViewAdapter.setItems(programs);
        }

        // The first result attaches the layout manager and the adapter. Later results only notify
        // the adapter that is already attached.
        if (mViewHolder.episodesRecyclerView.getAdapter() == null) {
            mViewHolder.episodesRecyclerView.setLayoutManager(
                    new CenterLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mViewHolder.episodesRecyclerView.setAdapter(mRecyclerViewAdapter);
        } else {
            mViewHolder.episodesRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // The counters are zero-padded below 10. For example, 7 displays as "07" and 12 displays
        // as "12".
        mReadyToWatch = setReadyToWatch(mRecordedPrograms, mReplays);
        mWatched = setWatched(mRecordedPrograms, mReplays);
        mViewHolder.readyToWatchAmount.setText(mReadyToWatch < 10 ? String.format(Locale.getDefault(),
                "%s%s", "0", mReadyToWatch) : String.valueOf(mReadyToWatch));
        mViewHolder.watchedAmount.setText(String
                .valueOf(mWatched < 10 ? String.format(Locale.getDefault(), "%s%s", "0", mWatched)
                        : String.valueOf(mWatched)));

        // Multi-airing views are shown by default. The single-broadcast check further down can
        // switch the counters back to SINGLE.
        mViewHolder.titleAnimator.setDisplayedChild(TITLE_VIEW_MULTI);
        mViewHolder.readyToWatchAnimator.setDisplayedChild(READY_TO_WATCH_VIEW_MULTI);
        mViewHolder.episodesContainer.setVisibility(View.VISIBLE);

        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

        // Both branches bind the selected row's programme, falling back to row 0 if that entry is
        // null. Only the first display also clears mIsFirstDisplayed. The selected index is at
        // most the list size minus one, given how position is computed above.
        if (mIsFirstDisplayed) {
            updateProgramInfos(mRecyclerViewAdapter.getItems()
                    .get(mRecyclerViewAdapter.getSelectedPosition())
                    != null ? mRecyclerViewAdapter.getItems()
                    .get(mRecyclerViewAdapter.getSelectedPosition()) :
                    mRecyclerViewAdapter.getItems().get(0));
            mIsFirstDisplayed = false;
        } else {
            updateProgramInfos(mRecyclerViewAdapter.getItems()
                    .get(mRecyclerViewAdapter.getSelectedPosition())
                    != null ? mRecyclerViewAdapter.getItems()
                    .get(mRecyclerViewAdapter.getSelectedPosition()) : mRecyclerViewAdapter.getItems().get(0));
        }

        // This runs after updateProgramInfos. The delete zone therefore ends up following the
        // recordings of the opening programme, overriding the per-row setting made in
        // setupLeftButtonsVisibility.
        if (mRecordedPrograms.size() >= 1 && BoxHelper.isInHome()) {
            mViewHolder.deleteEpisodesZone.setVisibility(View.VISIBLE);
            mViewHolder.multiDeleteButton.setOnClickListener(mOnMultiDeleteClickListener);
        } else {
            mViewHolder.deleteEpisodesZone.setVisibility(View.GONE);
        }

        // mProgram is the selected row by now. This checks the series id for null only, whereas
        // setupLeftButtonsVisibility also treats an empty id as absent.
        if (mProgram.getSerieId() != null) {
            mViewHolder.recordSeriesZone.setVisibility(View.VISIBLE);
            mViewHolder.recordSeriesButton.setOnClickListener(mOnRecordSeriesClickListener);
        } else {
            mViewHolder.recordSeriesZone.setVisibility(View.GONE);
        }

        // A single airing that belongs to no series collapses the card to the single-broadcast
        // vignette.
        if (mAllPrograms.size() <= 1 && mProgram.getSerieId() == null) {
            mViewHolder.episodesContainer.setVisibility(View.GONE);
            mViewHolder.seriesText.setText("");
            mViewHolder.episodesText.setVisibility(View.GONE);
            mViewHolder.readyToWatchAnimator.setDisplayedChild(READY_TO_WATCH_VIEW_SINGLE);
            updateSingleBroadcastVignette();
        }

        // Posting lets the scroll run after the adapter change has been laid out. The null check
        // covers a view destroyed before the runnable runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder != null) {
                    mViewHolder.episodesRecyclerView.smoothScrollToPosition(mRecyclerViewAdapter.getSelectedPosition());
                }
            }
        });
    }

    /**
     * The vignette is rebound on every resume. A full refresh happens only when both UpdateManager
     * flags are still set, that is, when no airings load has cleared them since they were raised.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSingleBroadcastVignette();
        if (UpdateManager.getInstance().isIsRecordingsDeleted() && UpdateManager.getInstance().isIsRecordingsRefreshNeeded()) {
            refresh();
        }
    }

    @Override
    protected void updateMiscInformation() {
        // Only the time part is bolded. The span starts one character past the label to skip the
        // format's single space. For example, a label of length 10 and a time of length 6 make
        // characters 11 to 16 bold.
        String expire = getString(R.string.expires_in);
        String expireTime = ConverterUtils.convertDateToReplayTextView(mProgram);
        SpannableStringBuilder span = new SpannableStringBuilder(String.format(Locale.getDefault(),
                "%s %s", expire, expireTime));
        span.setSpan(new StyleSpan(Typeface.BOLD), expire.length() + 1,
                expire.length() + 1 + expireTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewHolder.expirationText.setText(span);
    }

    /**
     * All four vignettes are hidden first, then exactly one is shown. A live programme wins. A
     * fully recorded or series-recorded programme wins next, unless it is a replay. Then the
     * replay vignette is used, and otherwise the plain programme view.
     */
    private void updateSingleBroadcastVignette() {
        mViewHolder.programListItemView.setVisibility(View.GONE);
        mViewHolder.currentProgramListItemView.setVisibility(View.GONE);
        mViewHolder.replayProgramListItemView.setVisibility(View.GONE);
        mViewHolder.recordedProgramListItemView.setVisibility(View.GONE);

        boolean isReplay = ProgramHelper.isReplay(mProgram);

        if (ProgramHelper.isLive(mProgram)) {
            mViewHolder.currentProgramListItemView.bind(mProgram);
            mViewHolder.currentProgramListItemView.setVisibility(View.VISIBLE);
        } else if ((ProgramHelper.isFullyRecorded(mProgram) || ProgramHelper.isSeriesRecorded(mProgram)) && !isReplay) {
            mViewHolder.recordedProgramListItemView.bind(mProgram);
            mViewHolder.recordedProgramListItemView.setVisibility(View.VISIBLE);
        } else {
            if (isReplay) {
                mViewHolder.replayProgramListItemView.bind(mProgram);
                mViewHolder.replayProgramListItemView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.programListItemView.bind(mProgram);
                mViewHolder.programListItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called for each selected row. The series zone needs a non-empty series id, and the delete
     * zone needs a recording for that programme.
     */
    private void setupLeftButtonsVisibility(Program program) {
        mViewHolder.recordSeriesZone.setVisibility(!TextUtils.isEmpty(program.getSerieId()) ? View.VISIBLE : View.GONE);
        mViewHolder.deleteEpisodesZone.setVisibility(ProgramHelper.getRecordingFromProgram(program) == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Central rebind for the selected row. Replacing mProgram here changes the programme that the
     * favourite, delete and scheduling handlers act on afterwards.
     */
    private void updateProgramInfos(Program program) {
        mProgram = program;
        // The series button counts as active when the series is either scheduled for recording or
        // already recorded.
        boolean isScheduledSerieRecording = ProgramHelper.isScheduledSeriesRecording(mProgram)
                || ProgramHelper.isSeriesRecorded(mProgram);
        setupLeftButtonsVisibility(program);
        ImageLoaderHelper.loadProgramImage(getContext(), program, mViewHolder.programImage);
        if (!TextUtils.isEmpty(mProgram.getText())) {
            mViewHolder.text.setText(mProgram.getText());
            mViewHolder.text.setVisibility(View.VISIBLE);
            mViewHolder.textDescriptionSeparator.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.text.setVisibility(View.GONE);
            mViewHolder.textDescriptionSeparator.setVisibility(View.GONE);
        }
        mViewHolder.descriptionText.setText(mProgram.getDescription());
        // Uses toUpperCase with the default locale, so casing rules follow the device language.
        mViewHolder.programTitle.setText(mProgram.getName().toUpperCase());
        mViewHolder.programStatus.setText(mProgram.getProgramTypeName());
        if (mHashTags != null && !mHashTags.isEmpty()) {
            mViewHolder.twitterHashTags.setText(mHashTags.get(0));
            mViewHolder.twitterHashTagsWrapper.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.twitterHashTagsWrapper.setVisibility(View.GONE);
        }
        // The button state must be set before updateSeriesRecordingText, which reads it to pick
        // the label.
        if (isScheduledSerieRecording) {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
        } else {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
        }
        updateButtonsFragment();
        updateSeriesRecordingText();
        displaySeriesCardInformations(mProgram);
        // The favourite icon uses the opening programme's series id, or its programme id when it
        // has no series, regardless of which row is selected.
        Program mainProgram = getArguments().getParcelable("ARG_PROGRAM");
        if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(mainProgram.getSerieId() != null ? mainProgram.getSerieId() : mainProgram.getId())) {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.unfavorite_3d_icon);
        } else {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_3d_icon);
        }
        // Only the selected row is redrawn, so its highlight reflects the newly bound programme.
        mRecyclerViewAdapter.notifyItemChanged(mRecyclerViewAdapter.getSelectedPosition());
    }

    /**
     * Fills the duration, watched, expiry and restart fields. Branch order sets the precedence: a
     * replay that is not live first, then a recorded programme that is not live, then live, then
     * all others.
     */
    private void displaySeriesCardInformations(Program program) {
        Recording recording = ProgramHelper.getRecordingFromProgram(program);
        Recording replay = ProgramHelper.getReplayFromProgram(program);
        boolean hasRecording = recording != null;
        // isRecording requires a recording object. isSeriesRecorded is dropped while a recording
        // is in progress. isRecorded and isPartiallyRecorded both require a recording, so those
        // branches can use recording directly.
        boolean isRecording = ProgramHelper.isRecording(program) && hasRecording;
        boolean isSeriesRecorded = ProgramHelper.isSeriesRecorded(program) && !isRecording;
        boolean isRecorded = (ProgramHelper.isFullyRecorded(program) || isSeriesRecorded) && hasRecording;
        boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program) && hasRecording;
        boolean isCatchup = ProgramHelper.isCatchup(program);
        boolean isReplay = ProgramHelper.isReplay(program);
        boolean isLive = ProgramHelper.isLive(program);
        // Restart is hidden up front. Only the live branch with catch-up shows it again.
        mViewHolder.restartIcon.setVisibility(View.GONE);
        mViewHolder.restartText.setVisibility(View.GONE);
        // The replay object from getReplayFromProgram supplies the duration and the watched
        // position here.
        if (isReplay && !isLive) {
            mViewHolder.durationText.setText(String.valueOf(ConverterUtils.
                    convertSecondsInString(replay.getDuration())));
            String tmpExpires = String.format("%s %s", getString(R.string.expires_in),
                    ConverterUtils.convertDateToReplayTextView(program));
            mViewHolder.expirationText.setText(tmpExpires);
            mViewHolder.expirationText.setVisibility(View.VISIBLE);
            // The watched time is shown when either the local WatchedTimeManager map has a
            // positive entry for the replay or the replay reports a positive last-use position.
            if ((WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(replay.getId()) &&
                    WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(replay.getId()) > 0
                    || replay.getLastUsePosition() > 0)) {

                long watchedTime;

                // Takes the larger of the two positions and divides it by 1000. For example, a map
                // value of 90000 against a last-use position of 60000 gives 90. When the two are
                // equal, the last-use position is used.
                if (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(replay.getId())
                        && WatchedTimeManager.INSTANCE.getWatchedTimeMap()
                        .get(replay.getId()) > replay.getLastUsePosition()) {
                    watchedTime = WatchedTimeManager.INSTANCE.getWatchedTimeMap()
                            .get(replay.getId()) / 1000L;
                } else {
                    watchedTime = replay.getLastUsePosition() / 1000;
                }

                mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedText.setText(ConverterUtils
                        .convertSecondsInString((int) watchedTime));
                mViewHolder.watchedText.setVisibility(View.VISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.VISIBLE);
            } else if (replay.getWatchedState() == Recording.WatchedState.WATCHED) {
                mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.durationNewText.setVisibility(View.VISIBLE);
                mViewHolder.watchedText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
            }

            // When a recording exists that is no longer than the programme, the title switches to
            // the replay label and the recording's own duration and new badge are shown alongside
            // it.
            if (recording != null && recording.getDuration() <= program.getDurationInSeconds()) {
                mViewHolder.durationTitle.setText(getString(R.string.replay_lower));
                mViewHolder.recordingDurationText.setText(String.valueOf(ConverterUtils
                        .convertSecondsInString(recording.getDuration())));
                mViewHolder.recordingDurationText.setVisibility(View.VISIBLE);
                mViewHolder.recordingDurationTitle.setVisibility(View.VISIBLE);
                if (recording.getWatchedState() != Recording.WatchedState.UNWATCHED) {
                    mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.recordingNewText.setVisibility(View.VISIBLE);
                }
            } else {
                mViewHolder.durationTitle.setText(getString(R.string.duration));
                mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
                mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
                mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
            }
        } else if (isRecorded && !isLive) {
            mViewHolder.expirationText.setVisibility(View.GONE);
            mViewHolder.durationText.setText(recording != null
                    ? String.valueOf(ConverterUtils.convertSecondsInString(recording.getDuration()))
                    : getString(R.string.duration));
            mViewHolder.durationTitle.setText(getString(R.string.duration));
            mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
            // Uses the same rule as the replay branch: the larger of the map entry and the
            // last-use position, divided by 1000.
            if (recording != null &&
                    (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId()) &&
                            WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId()) > 0
                            || recording.getLastUsePosition() > 0)) {
                long l;
                l = WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId())
                        && (WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId()))
                        > recording.getLastUsePosition() ? WatchedTimeManager.INSTANCE
                        .getWatchedTimeMap().get(recording.getId()) / 1000L : recording.getLastUsePosition() / 1000;
                mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedText.setText(ConverterUtils
                        .convertSecondsInString((int) l));
                mViewHolder.watchedText.setVisibility(View.VISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.VISIBLE);
            } else if (recording != null && recording.getWatchedState() == Recording.WatchedState.WATCHED) {
                mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.durationNewText.setVisibility(View.VISIBLE);
                mViewHolder.watchedText.setVisibility(View.INVISIBLE);
                mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
            }
        } else if (isLive) {
            mViewHolder.expirationText.setVisibility(View.GONE);
            mViewHolder.durationText.setText(String.valueOf(ConverterUtils.
                    convertSecondsInString(program.getDurationInSeconds())));
            // Restart is offered only for live programmes that are catch-up enabled.
            if (isCatchup) {
                mViewHolder.restartIcon.setVisibility(View.VISIBLE);
                mViewHolder.restartText.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.restartIcon.setVisibility(View.GONE);
                mViewHolder.restartText.setVisibility(View.GONE);
            }
            // isPartiallyRecorded already requires a recording, so recording is non-null here. The
            // recorded part's duration is shown only once recording has stopped.
            if (isPartiallyRecorded && !isRecording) {
                mViewHolder.recordingDurationText.setText(String.valueOf(ConverterUtils
                        .convertSecondsInString(recording.getDuration())));
                mViewHolder.recordingDurationText.setVisibility(View.VISIBLE);
                mViewHolder.recordingDurationTitle.setVisibility(View.VISIBLE);
                if (recording.getWatchedState() != Recording.WatchedState.UNWATCHED) {
                    mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.recordingNewText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mViewHolder.durationTitle.setText(getString(R.string.duration));
            mViewHolder.expirationText.setVisibility(View.GONE);
            mViewHolder.restartText.setVisibility(View.INVISIBLE);
            mViewHolder.restartIcon.setVisibility(View.INVISIBLE);
            mViewHolder.durationText.setText(String.valueOf(ConverterUtils.
                    convertSecondsInString(program.getDurationInSeconds())));
            mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
            mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
            mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
            mViewHolder.recordingWatchedText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingWatchedTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In home, the button is enabled only when the programme has a non-empty series id and
     * isScheduled is true. Out of home, isScheduled is ignored and the state comes from the
     * command state instead.
     */
    private void updateSeriesRecordButton(boolean isScheduled) {
        if (BoxHelper.isInHome()) {
            boolean isSeries = !TextUtils.isEmpty(mProgram.getSerieId());

            if (!isSeries) {
                mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
            } else if (!isScheduled) {
                mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
            } else {
                mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
            }
        } else if (BoxHelper.isOutOfHome()) {
            updateOOHSeriesRecordingsButton();
        }
    }

    /**
     * Out of home, the button is enabled once CommandsHelper reports the create-series-timer
     * command for mProgram as completed.
     */
    private void updateOOHSeriesRecordingsButton() {
        if (CommandsHelper.isCreateSeriesTimerCompleted(mProgram)) {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
        } else {
            mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
        }
    }

    /**
     * The label follows the button state: ENABLED offers cancelling the series, and any other
     * state offers recording it.
     */
    private void updateSeriesRecordingText() {
        if (mViewHolder.recordSeriesButton.getState() == StatesImageView.State.ENABLED) {
            mViewHolder.recordSeriesText.setText(getString(R.string.cancel_series));
        } else {
            mViewHolder.recordSeriesText.setText(getString(R.string.record_series));
        }
    }

    /**
     * A series already scheduled is cancelled through the timer delete loader. Otherwise a series
     * recording is created through the schedule loader. In both cases the button first enters
     * LOADING_TO_ENABLE, and the loader callbacks settle its state.
     */
    private void onSeriesRecordClick(SeriesRecordButton recordButton) {
        final Bundle args = new Bundle();
        if (ProgramHelper.isScheduledSeriesRecording(mProgram)) {
            // The else branch runs only when the programme is both fully recorded and series
            // recorded. In every other case, this branch searches the airings for one that holds a
            // timer.
            if (!ProgramHelper.isFullyRecorded(mProgram) || !ProgramHelper.isSeriesRecorded(mProgram)) {
                recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                args.putBoolean("ARG_IS_SERIES", true);

                // mProgram is replaced with the first airing that has a timer, because the delete
                // callback's onCreateLoader reads the timer from mProgram. If no airing has a
                // timer, no request starts.
                for (Program program : mAllPrograms) {
                    if (TimersHelper.findTimer(program) != null) {
                        mProgram = program;
                        getActivity().getSupportLoaderManager().restartLoader(DELETE_SCHEDULED_TIMER, args, mDeleteScheduledTimerCallback);
                        break;
                    }
                }
            } else {
                recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                final Bundle args1 = new Bundle();
                args1.putBoolean("ARG_IS_SERIES", true);
                // Only the selected programme's own timer is used here. When it has none, no
                // request starts.
                if (TimersHelper.findTimer(mProgram) != null)
                    getActivity().getSupportLoaderManager().restartLoader(DELETE_SCHEDULED_TIMER, args1, mDeleteScheduledTimerCallback);
            }
        } else {
            final Bundle args1 = new Bundle();
            args1.putBoolean("ARG_IS_SERIES", true);
            recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);

            // Only a live or future airing is handed to the schedule loader. When the selected one
            // is past, the first live or future airing in mAllPrograms goes in ARG_TARGET_PROGRAM.
            // If there is none, nothing starts and the button state is restored.
            if (ProgramHelper.isLive(mProgram) || ProgramHelper.isFuture(mProgram)) {
                getActivity().getSupportLoaderManager()
                        .restartLoader(SCHEDULE_RECORDING_LOADER, args1, mScheduleRecordingLoaderCallback);
            } else {
                boolean isTargetFound = false;
                for (Program program : mAllPrograms) {
                    if (ProgramHelper.isLive(program) || ProgramHelper.isFuture(program)) {
                        args1.putParcelable("ARG_TARGET_PROGRAM", program);
                        getActivity().getSupportLoaderManager()
                                .restartLoader(SCHEDULE_RECORDING_LOADER, args1, mScheduleRecordingLoaderCallback);
                        isTargetFound = true;
                        break;
                    }
                }
                if (!isTargetFound) {
                    updateSeriesRecordButton(ProgramHelper.isScheduledSeriesRecording(mProgram));
                    updateSeriesRecordingText();
                }
            }
        }
    }

    /**
     * The pending icon stays until onFavoriteProgramLoadFinished. Both actions share the
     * SET_FAVORITE_PROGRAM_LOADER id, so restartLoader replaces any favourite request still
     * running with the new one.
     */
    @Override
    protected void onFavoriteButtonClick() {
        mViewHolder.favoriteButton.setBackgroundResource(R.drawable.pending_acqua_3d);
        if (FavoriteProgramsManager.INSTANCE.
                isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
            getActivity().getSupportLoaderManager().restartLoader(SET_FAVORITE_PROGRAM_LOADER, null, mRemoveFavoriteProgramLoaderCallback);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(SET_FAVORITE_PROGRAM_LOADER, null, mSetFavoriteProgramLoaderCallback);
        }
    }

    /**
     * mViewHolder and mAllPrograms are cleared before super. Callbacks that run later test these
     * fields for null.
     */
    @Override
    public void onDestroyView() {
        mViewHolder = null;
        mAllPrograms = null;
        super.onDestroyView();
    }

    /**
     * The unfavorite icon is shown exactly when the manager, after any rollback of a failed
     * request, holds the programme or series as a favourite.
     */
    @Override
    protected void onFavoriteProgramLoadFinished(boolean data) {
        if (FavoriteProgramsManager.INSTANCE.
                isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.unfavorite_3d_icon);
        } else {
            mViewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_3d_icon);
        }
    }

    /**
     * Reasons other than the two with a dialog, including "isFavorite", produce no UI here.
     */
    @Override
    protected void onFailedDeleteRecording(String reason) {
        switch (reason) {
            case "isFavorite":
                break;
            case "isBeingWatched":
                showInformationDialog(getResources().getString(R.string.delete_recording),
                        getResources().getString(R.string.watched_delete_body_text),
                        getResources().getString(R.string.close), null, CANT_DELETE_WATCHED_CODE);
                break;
            case "wrongPinCode":
                showPinRequestDialog(ASK_PIN_FAVORITE_DELETE_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;
        }
    }

    /**
     * Redraws from the airings already held, with no reload. When mAllPrograms is null, only the
     * delete button and the button bar are updated.
     */
    @Override
    protected void refreshUI() {
        if (mAllPrograms != null) {
            mRecyclerViewAdapter.setItems(mAllPrograms);
            updateProgramInfos(mProgram);
            if (mViewHolder.programListItemView != null) {
                mViewHolder.programListItemView.updateVisibility(mProgram);
            }
            // One airing or fewer shows the single vignette. More than one restores the list, the
            // series label and the counters.
            if (mAllPrograms.size() <= 1) {
                mViewHolder.episodesContainer.setVisibility(View.GONE);
                mViewHolder.episodesText.setVisibility(View.GONE);
                mViewHolder.seriesText.setText("");
                updateSingleBroadcastVignette();
            } else {
                mViewHolder.episodesContainer.setVisibility(View.VISIBLE);
                mViewHolder.episodesText.setVisibility(View.VISIBLE);
                mViewHolder.seriesText.setText(R.string.series);
                mViewHolder.readyToWatchAnimator.setDisplayedChild(READY_TO_WATCH_VIEW_MULTI);
            }
        }
        // Returns the batch delete button from its loading state to disabled after any refresh.
        mViewHolder.multiDeleteButton.setState(StatesImageView.State.DISABLED);
        updateButtonsFragment();
    }

    /**
     * A list with more than one airing redraws its rows. A single airing redraws the vignette
     * instead.
     */
    @Override
    public void updateVignetteAfterScheduling(boolean isScheduled, boolean isSeries) {
        updateSeriesRecordButton(isScheduled);
        updateButtonsFragment();
        if (mAllPrograms.size() > 1) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            updateSingleBroadcastVignette();
        }
    }

    /**
     * For both confirm codes, a favourite programme or series asks for the PIN first, and
     * otherwise every recording is deleted in one batch. super runs afterwards for every code,
     * these two included.
     */
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        switch (requestCode) {
            case CONFIRM_MULTI_DELETE_CODE:
            case CONFIRM_WATCHED_MULTI_DELETE_CODE:
                if (FavoriteProgramsManager.INSTANCE.
                        isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
                    showFavoriteDeleteWarningDialog(getString(R.string.delete_recording),
                            getString(R.string.favorite_delete_warning_body),
                            getString(R.string.enter_pin),
                            getString(R.string.close), ASK_PIN_FAVORITE_MULTI_DELETE_CODE);
                } else {
                    mViewHolder.multiDeleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                    getActivity().getSupportLoaderManager()
                            .restartLoader(DELETE_RECORDINGS, null, mDeleteBatchRecordingsLoaderCallback);
                }
                break;
        }
        super.onPositiveButtonClick(requestCode, args);
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
        // Code 14's middle button deletes only watched recordings through loader 9, and the
        // favourite warning here uses code 18. The base class is not called.
        switch (requestCode) {
            case CONFIRM_WATCHED_MULTI_DELETE_CODE:
                if (FavoriteProgramsManager.INSTANCE.
                        isFavoriteProgramOrSerie(mProgram.getSerieId() != null ? mProgram.getSerieId() : mProgram.getId())) {
                    showFavoriteDeleteWarningDialog(getString(R.string.delete_recording),
                            getString(R.string.favorite_delete_warning_body),
                            getString(R.string.enter_pin),
                            getString(R.string.close), ASK_PIN_FAVORITE_WATCHED_DELETE_CODE);
                } else {
                    mViewHolder.multiDeleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                    getActivity().getSupportLoaderManager()
                            .restartLoader(DELETE_WATCHED_RECORDINGS, null, mDeleteBatchWatchedRecordingsLoaderCallback);
                }
                break;
        }
    }

    /**
     * Reuses the child button bar when it exists, and creates it in the container on the first
     * call. The cast expects that container to hold only a ButtonsFragment.
     */
    private void updateButtonsFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        if (fragment != null) {
            ((ButtonsFragment) fragment).refresh(mProgram);
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.buttons_fragment_container,
                    ButtonsFragment.newInstance(mProgram, ButtonsFragment.ButtonsLocation.SERIES_CARD, this)).commit();
        }
    }

    /**
     * Called from the button bar. The changed programme becomes the selected one, and every row is
     * redrawn.
     */
    @Override
    public void onProgramScheduleChanged(Program program, boolean isScheduled) {
        updateProgramInfos(program);
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the list held exactly one airing, deleting its recording finishes the host activity.
     * Otherwise the card returns to its loading views and reloads.
     */
    @Override
    public void onRecordingDeleted() {
        if (mAllPrograms.size() - 1 == 0) {
            getActivity().finish();
        } else {
            mViewHolder.titleAnimator.setDisplayedChild(TITLE_VIEW_LOADING);
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            refresh();
        }
    }

    @Override
    public void onReminderChanged(Program program, boolean isReminded) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLiveButtonClicked(Program program) {
        //No implementation needed
        return false;
    }

    @Override
    public boolean onPlayButtonClicked(Recording recording, long initialPosition) {
        //No implementation needed
        return false;
    }

    /**
     * View work is posted with runOnUiThread because views may be touched only on the main thread,
     * and notifications arrive on whichever thread calls notifyObservers. The adapter check skips
     * the work when the fragment has no adapter.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (mRecyclerViewAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateButtonsFragment();
                    // The series button state here is derived from
                    // ProgramHelper.isScheduledSeriesRecording for the selected programme.
                    updateSeriesRecordButton(ProgramHelper.isScheduledSeriesRecording(mProgram));
                    updateSeriesRecordingText();
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * isSeries carries the ARG_IS_SERIES flag from onCreateLoader to onLoadFinished. The timer is
     * read from mProgram, so callers set mProgram before restarting this loader.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mDeleteScheduledTimerCallback =
            new LoaderManager.LoaderCallbacks<Boolean>() {
                boolean isSeries;

                @Override
                public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                    DeleteScheduledTimerRequest request = new DeleteScheduledTimerRequest();
                    Loader<Boolean> loader;
                    Timer timer = TimersHelper.findTimer(mProgram);
                    isSeries = args.getBoolean("ARG_IS_SERIES");
                    // In home, the timer id is sent as is. Out of home, a numeric id is parsed
                    // from the series timer id or the timer id; Long.parseLong throws
                    // NumberFormatException on text that is not a number.
                    if (BoxHelper.isInHome()) {
                        request.setTimerId(timer.getId());
                        loader = new DeleteScheduledTimerLoader(SeriesCardTabletFragment.this.getContext(),
                                request, true);
                    } else {
                        if (args.getBoolean("ARG_IS_SERIES")) {
                            request.setSeries(true)
                                    .setNpvrId(Long.parseLong(timer.getSeriesTimerId()));
                        } else {
                            request.setSeries(false)
                                    .setNpvrId(Long.parseLong(timer.getId()));
                        }
                        loader = new DeleteScheduledTimerLoader(SeriesCardTabletFragment.this.getContext(),
                                request, true);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Boolean> loader, Boolean isDeleted) {
                    // Results are handled here only in home. On failure, a button still in
                    // LOADING_TO_ENABLE returns to ENABLED, since the series remains scheduled.
                    if (BoxHelper.isInHome()) {
                        if (isDeleted) {
                            updateVignetteAfterScheduling(false, isSeries);
                        } else {
                            updateButtonsFragment();
                            if (mViewHolder.recordSeriesButton.getState()
                                    == StatesImageView.State.LOADING_TO_ENABLE) {
                                mViewHolder.recordSeriesButton.setState(StatesImageView.State.ENABLED);
                            }
                        }
                        updateSeriesRecordingText();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Boolean> data) {
                }
            };

    private LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand> mScheduleRecordingLoaderCallback =
            new LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand>() {
                // isSeries and program are stored at creation so onLoadFinished and the request
                // builders use the same target. ARG_TARGET_PROGRAM overrides mProgram when the
                // selected airing is past.
                boolean isSeries;
                Program program = null;

                @Override
                public Loader<MasterCreateRecordingCommand> onCreateLoader(int id, Bundle args) {
                    CreateScheduledRecordingLoader loader = null;
                    isSeries = args.getBoolean("ARG_IS_SERIES");
                    program = args.getParcelable("ARG_TARGET_PROGRAM") != null ?
                            (Program) args.getParcelable("ARG_TARGET_PROGRAM") : mProgram;

                    if (BoxHelper.isInHome()) {
                        // In home, a recording is identified by channel zap and start time in
                        // whole seconds. For example, a start of 90500 ms becomes 90.
                        CreateScheduledRecordingRequest request =
                                new CreateScheduledRecordingRequest()
                                        .setZap(program.getChannelZap())
                                        .setTime(program.getStartTime().getTime() / 1000)
                                        .setSeries(isSeries);
                        loader = new CreateScheduledRecordingLoader(SeriesCardTabletFragment.this.getContext(),
                                request, true, new BoxOperation(program.getName(), new Date().getTime(), true));
                    } else if (BoxHelper.isOutOfHome()) {

                        CreateScheduledRecordingRequest request;
                        // Out of home, a series request is keyed by series and channel. A single
                        // request is keyed by programme id and carries its start and end times.
                        if (isSeries) {
                            request = new CreateScheduledRecordingRequest()
                                    .setSeries(true)
                                    .setSeriesId(program.getSerieId())
                                    .setChannelId(program.getChannelId());
                        } else {
                            request = new CreateScheduledRecordingRequest()
                                    .setSeries(false)
                                    .setChannelId(program.getChannelId())
                                    .setProgramId(program.getId())
                                    .setStartUtc(program.getStartTime())
                                    .setEndUtc(program.getEndTime());
                        }
                        loader = new CreateScheduledRecordingLoader(SeriesCardTabletFragment.this.getContext(), request, null);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<MasterCreateRecordingCommand> loader,
                                           final MasterCreateRecordingCommand data) {
                    // checkResponse throws when the request failed. The catch block then disables
                    // the series button if a series was requested and refreshes the button bar and
                    // the label.
                    try {
                        ((BaseLoader) loader).checkResponse();
                        // && binds tighter than ||. In home, any non-null result takes the
                        // conflict branch. Out of home, only a result carrying conflict data does.
                        // The dialog is posted through the handler rather than shown inside the
                        // loader callback.
                        if (data != null && BoxHelper.isInHome()
                                || data != null && data.getConflictRecordingsData() != null
                                && BoxHelper.isOutOfHome()) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showRecordingConflictDialog(data.getConflictRecordingsData(),
                                            getString(R.string.too_many_recordings_title),
                                            getString(R.string.too_many_recordings_text,
                                                    ConverterUtils.getDateForConflict(data.getConflictRecordingsData()
                                                            .getConflictRecording().getStartTime())),
                                            getString(R.string.cancel_selected), getString(R.string.back), CONFLICT_RECORDING_CODE);
                                }
                            });
                        } else {
                            // A null result in home, or a result without conflicts out of home, is
                            // treated as a successful schedule.
                            updateVignetteAfterScheduling(true, isSeries);
                        }
                        updateSeriesRecordingText();
                        // Asks UpdateManager to fetch commands again. Out of home, this can lead
                        // to the commands broadcast that redraws the series button.
                        UpdateManager.getInstance().updateCommands();
                    } catch (Exception e) {
                        if (isSeries) {
                            mViewHolder.recordSeriesButton.setState(StatesImageView.State.DISABLED);
                        }
                        updateButtonsFragment();
                        updateSeriesRecordingText();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaderReset(Loader<MasterCreateRecordingCommand> data) {
                }
            };

    private View.OnClickListener mOnRecordSeriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSeriesRecordClick((SeriesRecordButton) v);
        }
    };

    /**
     * Each run redraws every row while an adapter exists and then schedules itself again 5000 ms
     * later. Only removeCallbacks in onStop ends the loop.
     */
    private Runnable mRefresher = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            getHandler().postDelayed(this, 5000);
        }
    };

}
