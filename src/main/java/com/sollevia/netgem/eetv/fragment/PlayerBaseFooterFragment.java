/*
 * Drives the bottom bar of the video player: it shows the program's title, time range, channel
 * logo and trending and recording flags, a custom seek bar, and a child ButtonsFragment. A Handler
 * posts to itself every second between onResume and onPause and calls refreshUi. refreshUi builds
 * SeekbarMetadata from the session type, the program times and the player's current UTC time. When
 * a seek ends, seekEnded builds a box URL and hands it to the player, and it may switch the
 * session between LIVE and TIMESHIFT. mProgram, mVideoSession and mViewHolder are shared by all of
 * these; mViewHolder exists only between onCreateView and onDestroyView.
 */
package com.sollevia.netgem.eetv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.DisabledSegment;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.manager.VideoPlayerBigButtonsManager;
import com.sollevia.netgem.eetv.model.SeekbarMetadata;
import com.sollevia.netgem.eetv.player.Player;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;
import com.sollevia.netgem.eetv.widget.CustomSeekbar;

import java.util.List;
import java.util.Locale;

import org.joda.time.Duration;

/**
 * Acts as the seek bar's end-of-seek listener and as the listener of its own ButtonsFragment,
 * which it passes to that fragment when creating it.
 */
public class PlayerBaseFooterFragment extends BaseFragment implements CustomSeekbar.OnSeekEnd, ButtonsFragment.Listener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PROGRAM = "ARG_PROGRAM";
    private static final String ARG_VIDEO_SESSION = "ARG_VIDEO_SESSION";
    private static final String ARG_PROGRAM_TYPE = "ARG_PROGRAM_TYPE";

    public static final String TAG = PlayerBaseFooterFragment.class.getSimpleName();

    private Program mProgram;
    private VideoSession mVideoSession;
    private ButtonsFragment mButtonsFragment;
    /**
     * Created in onCreate, started in onResume and cleared in onPause, so the one-second refresh
     * loop runs only while the fragment is resumed.
     */
    private Handler seekRefreshHandler;
    /**
     * Stays null when the two-argument newInstance was used, because getParcelable returns null
     * for a key that was never put.
     */
    private ProgramType mProgramType;
    /**
     * Null before onCreateView and after onDestroyView; getPosition, getSeekbarMetadata and
     * getLastSeekTime check for this, but most other methods dereference it directly.
     */
    public ViewHolder mViewHolder;

    /**
     * Finds the child lazily by its container id and caches it. It can return null until the
     * transaction committed in onActivityCreated has run, because commit is executed
     * asynchronously.
     */
    public ButtonsFragment getButtonsFragment() {
        if (mButtonsFragment == null) {
            mButtonsFragment = (ButtonsFragment) getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        }
        return mButtonsFragment;
    }

    /**
     * Reads the cached field instead of calling getButtonsFragment, so tracks reach the child only
     * after an earlier lookup has filled the field.
     */
    public void updateTracks(List<Player.AudioTrack> audioTracks, List<Player.SubtitleTrack> subtitleTracks) {
        if (mButtonsFragment != null) {
            mButtonsFragment.updateTracks(audioTracks, subtitleTracks);
        }
    }

    /**
     * Leaves ARG_PROGRAM_TYPE unset, so mProgramType starts as null.
     */
    public static PlayerBaseFooterFragment newInstance(Program program, VideoSession videoSession) {
        PlayerBaseFooterFragment fragment = new PlayerBaseFooterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        args.putParcelable(ARG_VIDEO_SESSION, videoSession);
        fragment.setArguments(args);
        return fragment;
    }

    public static PlayerBaseFooterFragment newInstance(Program program, VideoSession videoSession, ProgramType programType) {
        PlayerBaseFooterFragment fragment = new PlayerBaseFooterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        args.putParcelable(ARG_PROGRAM_TYPE, programType);
        args.putParcelable(ARG_VIDEO_SESSION, videoSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments() is
        // null and these reads throw.
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        mProgramType = getArguments().getParcelable(ARG_PROGRAM_TYPE);
        mVideoSession = getArguments().getParcelable(ARG_VIDEO_SESSION);
        seekRefreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message is re-posted even when there is no player, so the loop keeps polling
                // until a player appears.
                if(PlayerManager.getInstance().getPlayer() != null)
                {
                    refreshUi();
                }
                // Re-schedules itself 1000 ms later, which turns one posted message into a refresh
                // about once per second.
                seekRefreshHandler.sendEmptyMessageDelayed(0, 1000);
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.player_base_footer, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.customSeekBar = (CustomSeekbar) v.findViewById(R.id.current_program_bar);
        mViewHolder.title = (TextView) v.findViewById(R.id.program_title);
        mViewHolder.twitterFlag = v.findViewById(R.id.twitter_flag);
        mViewHolder.recordingFlag = v.findViewById(R.id.recording_flag);
        mViewHolder.seriesRecordingFlag = v.findViewById(R.id.series_recording_flag);
        mViewHolder.time = (TextView) v.findViewById(R.id.program_time_range);
        mViewHolder.channelLogo = (ChannelLogoView) v.findViewById(R.id.channel_logo_view);
        mViewHolder.leftBigButton = (Button) v.findViewById(R.id.left_big_button);
        mViewHolder.rightBigButton = (Button) v.findViewById(R.id.right_big_button);

        // Both big buttons share one listener from VideoPlayerBigButtonsManager; refreshUi later
        // lets that manager update them through this fragment.
        mViewHolder.leftBigButton.setOnClickListener(VideoPlayerBigButtonsManager.INSTANCE.getOnClickListener());
        mViewHolder.rightBigButton.setOnClickListener(VideoPlayerBigButtonsManager.INSTANCE.getOnClickListener());

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.customSeekBar.setCompanionScreen(true);
        // The child is added only on first creation. After recreation the child fragment manager
        // restores it, and replacing it would throw away the restored instance.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.buttons_fragment_container, ButtonsFragment.newInstance(mProgram, ButtonsFragment.ButtonsLocation.PLAYER_FOOTER, this, mProgramType), "ButtonsFragment")
                    .commit();
        }
        // Fills the footer at once instead of waiting for the first one-second tick.
        refreshUi();

    }

    /**
     * Returns 0 when no view exists.
     */
    public long getPosition() {
        return mViewHolder != null ? this.mViewHolder.customSeekBar.getPosition() : 0;
    }

    public SeekbarMetadata getSeekbarMetadata() {
        return mViewHolder == null ? null : this.mViewHolder.customSeekBar.getSeekbarMetadata();
    }

    /**
     * Requires a non-null mProgram and view holder. It re-registers this fragment as the seek-end
     * listener on every refresh.
     */
    private void setValues() {
        this.mViewHolder.customSeekBar.setSeekbarEndListener(this);
        this.mViewHolder.title.setText(mProgram.getName());
        this.mViewHolder.twitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(mProgram) ? View.VISIBLE : View.GONE);
        this.mViewHolder.time.setText(getTimeWithDuration());
        this.mViewHolder.channelLogo.bind(ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap()));
    }


    /**
     * The cast requires the parent fragment to be a VideoPlayerFragment.
     */
    public void showBigFooter() {
        ((VideoPlayerFragment) getParentFragment()).showBigFooter();
        hideAdvancedSeekBar();
    }

    public void showAdvancedSeekBar() {
        // mutate() gives the thumb its own drawable state, so changing the alpha does not affect
        // other views that share the same drawable.
        mViewHolder.customSeekBar.getSeeKBar().getThumb().mutate().setAlpha(255);
        mViewHolder.customSeekBar.setActivated(true);

        // The bubble is shown only for a known session that is not LIVE; with a null session it
        // stays hidden.
        if (mVideoSession != null && mVideoSession.getType() != VideoSession.Type.LIVE) {
            mViewHolder.customSeekBar.getBubble().setVisible(true);
            mViewHolder.customSeekBar.getBubble().setVisibility(View.VISIBLE);
        }
    }

    public void hideAdvancedSeekBar() {
        // Hides the thumb by making it fully transparent instead of removing it, so the bar keeps
        // its layout.
        mViewHolder.customSeekBar.getSeeKBar().getThumb().mutate().setAlpha(0);
        mViewHolder.customSeekBar.getSeeKBar().setActivated(false);
        mViewHolder.customSeekBar.getBubble().setVisible(false);
        mViewHolder.customSeekBar.getBubble().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references. The refresh loop has already been stopped in onPause, which
        // runs before this method, so the handler cannot reach the cleared holder.
        mButtonsFragment = null;
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * The session must be non-null; the displayed program is replaced by the session's own
     * program.
     */
    public void updateSession(VideoSession session) {
        mVideoSession = session;
        mProgram = mVideoSession.getProgram();
        refreshUi();
    }

    /**
     * Labels are always updated, but the seek bar, buttons and flags are updated only when there
     * is a session and a player. The window starts and ends in epoch milliseconds, and the
     * duration is in seconds.
     */
    public void refreshUi() {
        setValues();
        if (mVideoSession != null && PlayerManager.getInstance().getPlayer() != null) {
            long start, end, duration;
            boolean isPlaying = false, isPaused = false, isLiveRecording = false;
            VideoSession.Type type = mVideoSession.getType();

            // The program's stated duration is the default; the branches below override it when
            // the window is derived from times.
            duration = mVideoSession.getProgram().getDurationInSeconds();
            switch (type) {
                case LIVE:
                case TIMESHIFT:
                    start = mVideoSession.getProgram().getStartTime().getTime();
                    end = mVideoSession.getProgram().getEndTime().getTime();
                    // The window is the program's own slot. Each time is truncated to seconds
                    // before subtracting, so an end of 4600200 ms and a start of 1000500 ms give
                    // 4600 - 1000 = 3600 seconds.
                    duration = (end / 1000) - (start / 1000);
                    break;
                case ONGOING_RECORD:
                    // An ongoing record starts where the session started but keeps the program's
                    // end and its stated duration.
                    start = mVideoSession.getStartTime().getTime();
                    end = mVideoSession.getProgram().getEndTime().getTime();
                    break;
                default:
                    // For a program that is a recording, the window runs from the session start to
                    // the program end, and the seek bar is told it is a live recording.
                    if (ProgramHelper.isRecording(mVideoSession.getProgram())) {
                        start = mVideoSession.getStartTime().getTime();
                        end = mVideoSession.getProgram().getEndTime().getTime();
                        duration = (end / 1000) - (start / 1000);
                        isLiveRecording = true;
                    } else {
                        start = mVideoSession.getStartTime().getTime();
                        // A restart program also ends at the program end, while other sessions use
                        // their own end time together with the program's stated duration.
                        if (mVideoSession.getProgram().isRestart()) {
                            end = mVideoSession.getProgram().getEndTime().getTime();
                            duration = (end / 1000) - (start / 1000);
                        } else {
                            end = mVideoSession.getEndTime().getTime();
                        }
                    }
                    break;
            }
            isPaused = PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PAUSED;
            isPlaying = PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PLAYING;
            // The player's UTC time is in seconds; the long 1000L turns it into milliseconds
            // without int overflow, and the value is handed on as a string.
            long position = PlayerManager.getInstance().getPlayer().getUTCtime() * 1000L;

            // A previous last position is carried over only while paused, and only from metadata
            // the seek bar already holds; otherwise it stays null.
            Duration lastPosition = null;
            if (isPaused && mViewHolder != null && mViewHolder.customSeekBar.getSeekbarMetadata() != null) {
                if (mViewHolder.customSeekBar.getSeekbarMetadata().getLastPosition() != null) {
                    lastPosition = mViewHolder.customSeekBar.getSeekbarMetadata().getLastPosition();
                }
            }
            // Only the first disabled segment is passed to the seek bar; any others are ignored.
            DisabledSegment disabledSegment = null;
            if (mVideoSession.getDisabledSegments() != null && !mVideoSession.getDisabledSegments().isEmpty()) {
                disabledSegment = mVideoSession.getDisabledSegments().get(0);
            }
            // Start and end are passed in seconds, while server time is passed in milliseconds.
            SeekbarMetadata metadata = new SeekbarMetadata(duration, DateHelper.getServerTimeMillis(), start / 1000, end / 1000, disabledSegment, mVideoSession.getType(), String.valueOf(position), isPlaying, lastPosition);

            mViewHolder.customSeekBar.setMetadata(metadata, isPlaying, isPaused, mProgram.isRestart(), false, isLiveRecording);

            if (getButtonsFragment() != null) {
                getButtonsFragment().refresh(mVideoSession.getProgram());
            }
            manageRecordingIcon(mProgram);

            // Restart programs refresh the footer buttons and breadcrumb on every tick as well.
            if (mVideoSession.getProgram().isRestart()) {
                refreshFooterButtons();
            }

            VideoPlayerBigButtonsManager.INSTANCE.refresh(this);
        }
    }

    /**
     * Returns 0 when there is no view or seek bar.
     */
    public long getLastSeekTime() {
        return mViewHolder != null && mViewHolder.customSeekBar != null ? mViewHolder.customSeekBar.getLastSeekTime() : 0;
    }

    /**
     * Returns an empty string unless there is a session and a player. Recordings show the start
     * date followed by the duration, and every other type shows a start–end range.
     */
    public String getTimeWithDuration() {
        String time = "";

        if (mVideoSession != null && PlayerManager.getInstance().getPlayer() != null) {
            VideoSession.Type type = mVideoSession.getType();
            switch (type) {
                case RECORDING:
                    int duration = mProgram.getDurationInSeconds();
                    // If the recording has no positive duration, it falls back to end minus start
                    // in whole seconds, for example 20:00 to 20:45 gives 2700.
                    if (duration <= 0) {
                        duration = (int) ((mProgram.getEndTime().getTime() / 1000) - (mProgram.getStartTime().getTime() / 1000));
                    }
                    time = ConverterUtils.convertDateToSeriesCardString(mProgram.getStartTime()) + " (" + ConverterUtils.convertSecondsInString(duration, true) + ")";
                    break;
                case LIVE:
                default:
                    time = ConverterUtils.convertStartAndEndTimeToString(mProgram.getStartTime(), mProgram.getEndTime());
                    break;
            }
        }
        return time;
    }

    /**
     * Goes through the getter, so the child is looked up if it has not been cached yet.
     */
    public void closeOwnDialogs() {
        if (getButtonsFragment() != null) {
            getButtonsFragment().closeOwnDialogs();
        }
    }

    /**
     * Uses the cached field, so it returns false before any lookup has found the child.
     */
    public boolean hasAnOpenedDialog() {
        return mButtonsFragment != null && mButtonsFragment.hasAnOpenedDialog();
    }

    public Program getProgram() {
        return mProgram;
    }

    /**
     * Holds the views from player_base_footer; only the two big buttons are public.
     */
    public static class ViewHolder {
        CustomSeekbar customSeekBar;
        TextView title;
        TextView time;
        View twitterFlag;
        ChannelLogoView channelLogo;
        public Button leftBigButton;
        public Button rightBigButton;
        View recordingFlag;
        View seriesRecordingFlag;
    }

    /**
     * datetime is compared with server time in milliseconds. Because && binds tighter than ||, the
     * seek is handled here when the program is neither a restart nor a recording, or when the
     * target lies in the past. A restart or recording sought to now or later jumps to live through
     * the buttons fragment.
     */
    @Override
    public void seekEnded(long datetime) {
        if (mVideoSession != null) {
            boolean returnToLive = false, isLiveOrTimeShift = false;
            VideoSession.Type type = mVideoSession.getType();
            if(!mVideoSession.getProgram().isRestart() && !ProgramHelper.isRecording(mVideoSession.getProgram()) || datetime - DateHelper.getServerTimeMillis() < 0) {
                if (type == VideoSession.Type.LIVE || type == VideoSession.Type.TIMESHIFT) {
                    isLiveOrTimeShift = true;
                    // A target at or after the current server time means the user dragged back to
                    // the live edge.
                    if (datetime - DateHelper.getServerTimeMillis() >= 0) {
                        returnToLive = true;
                    }
                } else {
                    // For non-live sessions the target becomes an offset from the seek bar's start
                    // time, which the record URL uses as its position.
                    datetime -= mViewHolder.customSeekBar.getStartTime();
                }
                Box activeBox = BoxManager.getInstance().getActiveBox();
                if (activeBox != null) {
                    String url = null;
                    if (isLiveOrTimeShift) {
                        // Live sessions sought to the live edge fall through with a null URL, so
                        // nothing is reloaded.
                        if (mVideoSession.getType() == VideoSession.Type.LIVE && !returnToLive || mVideoSession.getType() == VideoSession.Type.TIMESHIFT) {
                            if (mVideoSession.getType() == VideoSession.Type.LIVE) {
                                // Locale.US keeps the %d digits in ASCII whatever the device
                                // locale. Seeking back from live switches the session to TIMESHIFT
                                // using a date-based position.
                                url = String.format(Locale.US,
                                        "%s/Live/Channels/get?sessionId=%s&position=%d&clientSeek=1&useDate=1&timeshift=1", activeBox.getBaseUrl(), mVideoSession.getId(), datetime);
                                mVideoSession.setType(VideoSession.Type.TIMESHIFT);
                                VideoSessionsManager.getInstance().setCurrentLiveVideoSession(mVideoSession);
                            } else if (mVideoSession.getType() == VideoSession.Type.TIMESHIFT && returnToLive) {
                                // Returning to the live edge from timeshift requests position 0
                                // without useDate, marks the session LIVE, hides the big buttons
                                // and resets the breadcrumb.
                                url = String.format(Locale.US,
                                        "%s/Live/Channels/get?sessionId=%s&position=%d&clientSeek=1&timeshift=1", activeBox.getBaseUrl(), mVideoSession.getId(), 0);
                                mVideoSession.setType(VideoSession.Type.LIVE);
                                VideoSessionsManager.getInstance().setCurrentLiveVideoSession(mVideoSession);
                                VideoPlayerBigButtonsManager.INSTANCE.setDisplayButtons(false);
                                updateBreadCrumb(ProgramType.LIVE);
                            } else {
                                // Another seek within timeshift reuses the date-based URL and
                                // leaves the type unchanged.
                                url = String.format(Locale.US,
                                        "%s/Live/Channels/get?sessionId=%s&position=%d&clientSeek=1&useDate=1&timeshift=1", activeBox.getBaseUrl(), mVideoSession.getId(), datetime);
                            }
                        }
                    } else {
                        // Recordings and other non-live sessions request the record video at the
                        // offset computed above.
                        url = String.format(Locale.US,
                                "%s/PVR/Records/getVideo?sessionId=%s&position=%d&clientSeek=1", activeBox.getBaseUrl(), mVideoSession.getId(), datetime);
                    }
                    if (url != null) {
                        Log.d("playerrr", "datetime " + datetime);
                        // The refreshes follow setUri so the seek bar and buttons reflect the new
                        // position and any session type change at once.
                        PlayerManager.getInstance().getPlayer().setUri(Uri.parse(url), 0);
                        refreshUi();
                        refreshFooterButtons();
                    }
                }
            } else {
                if (getButtonsFragment() != null) {
                    getButtonsFragment().goToLive();
                }
            }

        }
    }

    /**
     * Does nothing when the host activity is not a VideoPlayerActivity.
     */
    public void updateBreadCrumb(ProgramType _programType) {
        if (getActivity() instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) getActivity()).updateBreadCrumbManager(_programType);
        }
    }

    /**
     * Only a TIMESHIFT session changes the breadcrumb title. That cast is unchecked, so the host
     * must be a VideoPlayerActivity.
     */
    public void refreshFooterButtons() {
        if (getButtonsFragment() != null) {
            getButtonsFragment().refresh();
        }
        if (mVideoSession != null) {
            if ((mVideoSession.getType() == VideoSession.Type.TIMESHIFT || mVideoSession.getProgram().isRestart())) {
                if (mVideoSession.getType() == VideoSession.Type.TIMESHIFT) {
                    ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(ProgramType.TIMESHIFT);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop one second after resuming.
        seekRefreshHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending message, which stops the self re-posting loop.
        seekRefreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReminderChanged(Program _program, boolean _reminded) {
        // Not implemented
    }

    @Override
    public boolean onLiveButtonClicked(Program _program) {
        // Not implemented
        return false;
    }

    @Override
    public boolean onPlayButtonClicked(Recording _recording, long _startTime) {
        // Not implemented
        return false;
    }

    /**
     * Forwards the type to the child when it can be found; otherwise only the field is updated.
     */
    public void setmProgramType(ProgramType mProgramType) {
        this.mProgramType = mProgramType;
        if (getButtonsFragment() != null) {
            getButtonsFragment().setmProgramType(mProgramType);
        }
    }

    @Override
    public void onProgramScheduleChanged(Program program, boolean isScheduled) {
        // The recording check is applied here and again inside manageRecordingIcon, so the icon
        // shows only for a scheduled recording.
        manageRecordingIcon(program, isScheduled && ProgramHelper.isRecording(program));
    }

    /**
     * Requires a live view holder. A scheduled series recording shows only the series flag, any
     * other scheduled recording shows only the single flag, and otherwise both flags are hidden.
     */
    private void manageRecordingIcon(Program program, boolean isScheduled) {
        if (isScheduled && ProgramHelper.isRecording(program)) {
            boolean shouldDisplaySeriesRecordFlag = ProgramHelper.isScheduledSeriesRecording(program) && ProgramHelper.isScheduledSeriesRecording(program);
            if (shouldDisplaySeriesRecordFlag) {
                mViewHolder.recordingFlag.setVisibility(View.GONE);
                mViewHolder.seriesRecordingFlag.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.seriesRecordingFlag.setVisibility(View.GONE);
                mViewHolder.recordingFlag.setVisibility(View.VISIBLE);
            }
        } else {
            mViewHolder.seriesRecordingFlag.setVisibility(View.GONE);
            mViewHolder.recordingFlag.setVisibility(View.GONE);
        }
    }

    private void manageRecordingIcon(Program program) {
        // A program counts as scheduled when it is a scheduled single or series recording.
        boolean isScheduled = ProgramHelper.isScheduledRecording(program) || ProgramHelper.isScheduledSeriesRecording(program);
        manageRecordingIcon(program, isScheduled);
    }

    /**
     * Rebuilding is delegated to the parent, which must be a VideoPlayerFragment.
     */
    public void updateFooter() {
        ((VideoPlayerFragment) getParentFragment()).createOrUpdateFooter();
    }

    public void updateFooter(boolean reloadSession) {
        ((VideoPlayerFragment) getParentFragment()).createOrUpdateFooter(reloadSession);
    }

    @Override
    public void onRecordingDeleted() {
        // Not implemented
    }

    /**
     * Null when no type was given to newInstance or setmProgramType.
     */
    public ProgramType getProgramType() {
        return mProgramType;
    }
}
