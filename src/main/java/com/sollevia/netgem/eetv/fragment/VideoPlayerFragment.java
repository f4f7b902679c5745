/*
 * Plays one live channel, recording, replay, start-over or summary stream full screen, and keeps
 * the overlay UI (footers, channel drawers, lock screen, pause button) in step with it. The
 * factory arguments become mProgramType, mProgram and mRecording. onActivityCreated adds the
 * drawers and footer and calls reloadVideo. That restarts the video-session loader, whose result
 * either shows a locked or conflict screen or, through startPlayer, gives a box URL to the shared
 * player in PlayerManager. Player state callbacks then drive the loading view, watched-time
 * saving, reloads and finishing. Two timed loops run alongside: an idle checker that hides the
 * overlay, and a live refresh that moves to the channel's next program once the current one ends.
 */
package com.sollevia.netgem.eetv.fragment;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.behavior.ToolbarBehavior;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.FlickLiveLoader;
import com.sollevia.netgem.eetv.core.loader.FlickRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.GetVideoSessionLoader;
import com.sollevia.netgem.eetv.core.loader.SetRecordingPositionLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.CatchupUrl;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.SessionPinWrapper;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;
import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;
import com.sollevia.netgem.eetv.core.util.DateUtil;
import com.sollevia.netgem.eetv.fragment.dialogs.ChannelRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.listener.FlickGestureListener;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.manager.VideoPlayerBigButtonsManager;
import com.sollevia.netgem.eetv.model.SeekbarMetadata;
import com.sollevia.netgem.eetv.player.Player;
import com.sollevia.netgem.eetv.player.PlayerType;
import com.sollevia.netgem.eetv.player.SquadeoPlayer;
import com.sollevia.netgem.eetv.player.VideoViewPlayer;
import com.sollevia.netgem.eetv.player.widget.TextureVideoView;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * The same fragment instance is reused when the channel or content changes: update and
 * onChannelPressed swap the fields and reload the session instead of creating a new fragment.
 */
public class VideoPlayerFragment extends BaseFragment implements SlidersContainer,
        DialRequestDialogFragment.OnDialPressedListener, ChannelRequestDialogFragment.OnChannelPressedListener, OnBackPressed, FlickGestureListener.OnFlickContent {

    /**
     * Period of the HANDLER_MSG_REFRESH live check, and the fallback delay when no program end
     * time is known or the end has already passed.
     */
    public static final int REFRESH_TIME_IN_MILLIS = 15000;

    /**
     * Passed to GetVideoSessionLoader as its delay for every type except LIVE, which gets 0.
     */
    private static final long VIDEO_SESSION_REFRESH_DELAY = 5000;
    private static final long IDLE_TIME = 3000; // 3 sec
    private static final long IDLE_TIME_START = 6000; // 6 sec
    private static final String ARG_PROGRAM_TYPE = "ARG_PROGRAM_TYPE";
    private static final String ARG_PROGRAM = "ARG_PROGRAM";
    private static final String ARG_RECORDING = "ARG_RECORDING";
    private static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    private static final String ARG_IS_RESTART = "ARG_IS_RESTART";
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    private static final String ARG_IS_LIVE = "ARG_IS_LIVE";
    private static final String ARG_POSITION = "ARG_POSITION";

    /**
     * Chooses both the layout inflated into the player stub and the Player implementation built in
     * configurePlayer; the two switches must agree.
     */
    private static final PlayerType PLAYER_TYPE = PlayerType.SQUADEO;
    /**
     * Loader ids must differ, because restartLoader with an id already in use replaces that loader
     * and its pending result.
     */
    private static final int FLICK_CONTENT_LOADER_ID = 972;
    private static final int VIDEO_SESSION_LOADER_ID = 5478;
    /**
     * Request code given to the pin dialog for locked content; onDialPressed reloads the session
     * without checking which code came back.
     */
    private static final int DIAL_LOCKED_CONTENT_CODE = 0;
    private static final String ARG_URL_REPLAY = "ARG_URL_REPLAY";
    private static final int SET_POSITION_LOADER = 11;
    private static final int DIAL_ASK_PIN_REQUEST_CODE = 1;

    /**
     * The locked screen shows OTHER_CATEGORY whenever the program category is null or equals
     * UNKNOWN_CATEGORY.
     */
    private static final String UNKNOWN_CATEGORY = "unknown";
    private static final String OTHER_CATEGORY = "Other";

    /**
     * Pixels the drawers slide outward when the UI hides: the left drawer moves +100 on X and the
     * right drawer -100.
     */
    private static final int TRANSLATION_VALUE = 100;
    private static final int PARTIAL_TRANSLATION_VALUE = 15;

    /**
     * Replaced by update and onChannelPressed, and read by the session loader to choose the
     * request type and by startPlayer to choose the URL.
     */
    private ProgramType mProgramType;
    /**
     * Replaced on every successful session load with the program converted from the session, so it
     * reflects what the box serves rather than what was requested.
     */
    private Program mProgram;
    private PlayerBaseFooterFragment mBaseFooter;
    private Recording mRecording;
    /**
     * Used as the position query value in recording URLs, and divided by 1000 for the seek
     * argument of setUri.
     */
    private long mInitialPositionInMillis;
    /**
     * Set only by playPause; onStart checks it so a user pause is not undone when the fragment
     * comes back.
     */
    private boolean mIsManuallyPaused;
    private ViewHolder mViewHolder;
    /**
     * False only until the end of the first onStart, so the later restart branches in onStart skip
     * the initial start.
     */
    private boolean mIsFragmentRestarted;
    /**
     * Reused in later session requests when none is typed; reset to "" on a channel change and in
     * destroyPlayerAndSession.
     */
    private String mValidPinCode; //pin code which opens content
    /**
     * Shared between the flick paths and the companion-screen intent; the flick loader callback
     * sets it back to null after use.
     */
    private Long mProgramPosition;
    private FlickGestureListener mFlickGestureListener;
    /**
     * Last session delivered by the loader. Many methods dereference it without a check, so they
     * assume a load has completed.
     */
    private VideoSession mCurrentVideoSession;
    private Handler mHandler;
    public static final int HANDLER_MSG_REFRESH = 0;
    /**
     * Set in onPause when the keyguard is active; onStart reads it on tablets to tune back to the
     * live program.
     */
    private boolean mIsScreenLocked;
    /**
     * Snapshot taken by the live refresh before reloading, so the loader result can tell whether
     * the box has moved on to a new program.
     */
    private Program programBeingPlayedBeforeLoading = null;

    /**
     * Tracks whether the small footer and pause button are shown; onBackPressed and the player tap
     * use it to choose between hiding and showing.
     */
    private boolean mIsUIVisible = true;

    public boolean mIsBigFooterVisible = false;
    /**
     * Starts at construction time, so the idle countdown runs from fragment creation until the
     * first tap.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Selects the longer IDLE_TIME_START window; a player tap clears it, while onStart and a
     * dialled channel set it again.
     */
    private boolean isFirstTime = true;

    private boolean playedFromChannelList = false;
    /**
     * True from reloadVideo until the session loader's onLoadFinished completes; it keeps
     * COMPLETED from finishing the activity and the live refresh from starting a second reload.
     */
    private boolean isLoadingVideo = false;

    /**
     * showUi sets this ten seconds ahead; until then hideUIOnIdleScreen does nothing, unless a
     * player tap clears it first.
     */
    private DateTime forceShowUIUntil = null;

    /**
     * Registered on each player created in configurePlayer; translates player status changes into
     * UI and session actions.
     */
    private Player.OnStateChangedListener mOnStateChangedListener = new Player.OnStateChangedListener() {
        @Override
        public void onStateChanged(Player player, Player.Status status) {
            DebugLog.d("onStateChanged = " + status);
            switch (status) {
                case READY:
                    // The player only prepares the URI; playback is started here as soon as it
                    // reports READY.
                    PlayerManager.getInstance().getPlayer().play();
                    break;
                case BUFFERING_START:
                    showLoading();
                    break;
                case STOPPED:
                case PAUSED:
                    // Pausing or stopping a recording-like stream saves the footer's current
                    // position as watched time, or 0 when no footer is attached.
                    if (mProgramType != ProgramType.LIVE
                            && mProgramType != ProgramType.SUMMARY
                            && mRecording != null) {
                        WatchedTimeManager.INSTANCE.setOrUpdateWatchedTime(mRecording, (mBaseFooter != null) ? mBaseFooter.getPosition() : 0);
                    }
                    break;
                case PLAYING:
                    // Refreshing tracks here, not on READY, means the track lists reach the footer
                    // once playback has actually begun.
                    hideLoading();
                    updateTracksSelection();
                    mViewHolder.playerPauseButton.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    if (PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer().getError() != null) {
                        String errorMessage = "player error : " + PlayerManager.getInstance().getPlayer().getError().toString() +
                                ", DESCRIPTION : " + PlayerManager.getInstance().getPlayer().getError().description;

                        DebugLog.d(errorMessage);

                        Logger.error("PLAYER ERROR");
                        Logger.error(errorMessage);
                    }
                    // Reloading the session leads to startPlayer, because isPlayerRequiringRestart
                    // is true for the ERROR status.
                    reloadVideo();
                    break;
                case COMPLETED:
                    if (mProgramType != ProgramType.LIVE
                            && mProgramType != ProgramType.SUMMARY
                            && mRecording != null) {
                        // Recording duration is multiplied by 1000, e.g. 1800 becomes 1,800,000,
                        // so the saved watched time covers the whole recording.
                        WatchedTimeManager.INSTANCE.setOrUpdateWatchedTime(mRecording, mRecording.getDuration() * 1000);
                        mRecording.setWatchedState(Recording.WatchedState.WATCHED);
                    }

                    // Content started from the channel list returns to live play of mProgram in a
                    // new activity once it completes, after its session is killed.
                    if (isPlayedFromChannelList()) {
                        VideoSessionsManager.getInstance().killVideoSession(getContext(), mCurrentVideoSession.getId());
                        startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, mProgram));
                    } else {
                        PlayerManager playerManager = PlayerManager.getInstance();
                        SeekbarMetadata metadata = (getBaseFooter() != null) ? getBaseFooter().getSeekbarMetadata() : null;

                        // With no seekbar metadata, or with the metadata showing the video has
                        // ended, the session is killed and the screen closes, unless a reload is
                        // already running. Otherwise the completion came early and the session is
                        // loaded again.
                        if ((metadata == null) || playerManager.isVideoFinished(metadata)) {
                            if (!isLoadingVideo) {
                                VideoSessionsManager.getInstance().killVideoSession(getContext(), mCurrentVideoSession.getId());
                                getActivity().finish();
                            }
                        } else {
                            reloadVideo();
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Opens the pin dialog with the error flag off, for a user who taps the button on the locked
     * screen.
     */
    private View.OnClickListener mOnEnterPinClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPinRequestDialog(DIAL_LOCKED_CONTENT_CODE, getString(R.string.pin_request_locked_title),
                    getString(R.string.pin_request_locked_text), false);
        }
    };
    private View.OnClickListener mOnPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPause();
        }
    };
    /**
     * Checks once a second whether the overlay should auto-hide. It reposts itself only while the
     * base footer fragment exists, so the loop stops when no footer is found, and onStart posts it
     * again.
     */
    private Runnable mIdleChecker = new Runnable() {
        @Override
        public void run() {

            PlayerBaseFooterFragment playerBaseFooterFragment = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);

            if (playerBaseFooterFragment != null) {
                long timeline = mFlickGestureListener.getLastTouchTime();
                long seekBar = playerBaseFooterFragment.getLastSeekTime();

                try {
                    // For example, with isFirstTime true the overlay stays for 6000 ms after the
                    // last interaction; after a player tap it stays for 3000 ms.
                    long idleTime = isFirstTime ? IDLE_TIME_START : IDLE_TIME;

                    // All three timestamps must be older than the idle window: the last tap on the
                    // player, the last touch seen by the gesture listener, and the last seek in
                    // the footer.
                    if (System.currentTimeMillis() - mLastClickTime >= idleTime
                            && System.currentTimeMillis() - timeline >= idleTime
                            && System.currentTimeMillis() - seekBar >= idleTime) {

                        // These early returns are still inside the try, so the finally block
                        // reposts the checker and the overlay is checked again a second later.
                        if (mBaseFooter != null && mBaseFooter.hasAnOpenedDialog()) {
                            return;
                        }

                        if (mIsBigFooterVisible) {
                            return;
                        }

                        Fragment leftLayer = getFragmentManager().findFragmentByTag("CurrentChannelEpgFragment");
                        Fragment rightLayer = getFragmentManager().findFragmentByTag("ChannelsListFragment");

                        // Hides only when both drawer fragments are attached and neither is open.
                        // The false argument leaves the big footer state untouched, although a
                        // visible big footer has already returned above.
                        if (leftLayer != null && rightLayer != null) {
                            if (!((SlidingLayerFragment) leftLayer).isLayerOpened() && !((SlidingLayerFragment) rightLayer).isLayerOpened()) {
                                hideUIOnIdleScreen(false);
                                mViewHolder.leftDrawer.animate().translationX(TRANSLATION_VALUE).start();
                                mViewHolder.rightDrawer.animate().translationX(-TRANSLATION_VALUE).start();
                            }
                        }
                    }
                } finally {
                    // Posting from finally keeps the one-second loop going even when a step above
                    // throws.
                    getHandler().postDelayed(mIdleChecker, 1000);
                }
            }
        }
    };

    /**
     * Caches the footer lookup. It returns null while detached from an activity, and onDestroyView
     * clears the cache so a new view gets a fresh lookup.
     */
    public PlayerBaseFooterFragment getBaseFooter() {
        if (getActivity() != null) {
            if (mBaseFooter == null) {
                mBaseFooter = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);
            }
            return mBaseFooter;
        } else {
            return null;
        }
    }

    /**
     * A long press on the player opens the channel-number dialog without error text.
     */
    private View.OnLongClickListener mOnLongPressListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showDialChannelDialog(false, null);
            return true;
        }
    };

    /**
     * Sends the current content to the box for the flick gesture, then opens the companion screen
     * once the box accepts it.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mOnFlickContentLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {

            BaseLoader<Boolean> loader;

            // Live content only needs the channel zap; anything else needs a record id and a
            // position.
            if (args.getBoolean(ARG_IS_LIVE)) {
                FlickLiveRequest request = new FlickLiveRequest();
                request.setZap(mProgram.getChannelZap());
                loader = new FlickLiveLoader(getContext(), request);
            } else {
                // A recording attached to the program is preferred, and the replay attached to the
                // program is the fallback.
                Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);

                if (recording == null) {
                    recording = ProgramHelper.getReplayFromProgram(mProgram);
                }

                FlickRecordingRequest request = new FlickRecordingRequest();
                request.setRecordId(recording.getId());
                request.setPosition(args.getLong(ARG_POSITION, 0L));
                // Kept so onLoadFinished can open the companion screen at the same position as the
                // box.
                mProgramPosition = args.getLong(ARG_POSITION, 0L);

                loader = new FlickRecordingLoader(getContext(), request);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean response) {
            // Only a non-null true response opens the companion screen; false or null does
            // nothing.
            if (response != null && response) {
                Intent intent;
                // A position of null or 0 opens the companion screen without a position.
                if (mProgramPosition == null || mProgramPosition == 0L) {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram);
                } else {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram, mProgramPosition);
                }
                // Cleared so a later flick does not reuse this position.
                mProgramPosition = null;

                Bundle options = ActivityOptions.makeCustomAnimation(CoreManager.getInstance().getApplicationContext(),
                        R.anim.fade_in, R.anim.leave_top).toBundle();

                startActivity(intent, options);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            //ignore
        }
    };
    /**
     * Builds and receives the video session that gives the stream id and its parental-control and
     * conflict state.
     */
    private LoaderManager.LoaderCallbacks<VideoSession> mVideoSessionLoaderCallbacks = new LoaderManager.LoaderCallbacks<VideoSession>() {

        // Pin typed for the current load; kept between onCreateLoader and onLoadFinished so a
        // LOCKED result can show the pin dialog with an error.
        private String mPinCode;

        @Override
        public Loader<VideoSession> onCreateLoader(int id, Bundle args) {
            GetVideoSessionRequest request = null;

            // Recording, replay and start-over open a recording session by record id. Summary
            // keeps the current session when there is one. Live opens a channel session, or, for a
            // restart program, a recording session on its first catch-up URL. Any other type
            // leaves request null.
            switch (mProgramType) {
                case RECORDING:
                case REPLAY:
                case START_OVER:
                    request = VideoSessionsManager.getInstance().createRecordingVideoSessionRequest(mRecording.getId());
                    break;
                case SUMMARY:
                    if (mCurrentVideoSession != null) {
                        request = VideoSessionsManager.getInstance().keepSummaryVideoSessionRequest(mRecording.getId(), mCurrentVideoSession);
                    } else {
                        request = VideoSessionsManager.getInstance().createSummaryVideoSessionRequest(mRecording.getId());
                    }
                    break;
                case LIVE:
                    if (mProgram.isRestart()) {
                        request = VideoSessionsManager.getInstance().createRecordingVideoSessionRequest(mProgram.getCatchupUrls().get(0).getUrl());
                    } else {
                        request = VideoSessionsManager.getInstance().createLiveVideoSessionRequest(mProgram.getChannelId());
                    }
                    break;
            }
            // A typed pin from the arguments takes priority over mValidPinCode. When both are
            // empty, no code is set, but resetPC is true in every case.
            mPinCode = args != null
                    ? args.getString(ARG_PIN_CODE, null)
                    : null;

            SessionPinWrapper pinWrapper = new SessionPinWrapper();
            pinWrapper.setResetPC(true);

            if (!TextUtils.isEmpty(mPinCode) || !TextUtils.isEmpty(mValidPinCode)) {
                if (!TextUtils.isEmpty(mPinCode)) {
                    pinWrapper.getPinCode().setCode(mPinCode);
                } else {
                    pinWrapper.getPinCode().setCode(mValidPinCode);
                }
            }

            if (request != null) {
                request.setPinCode(pinWrapper);
            }

            // Set only by update when it reloads after a program has ended.
            boolean retryIfProgramDidNotChange = args != null
                    ? args.getBoolean(RETRY_IF_PROGRAM_DID_NOT_CHANE, false)
                    : false;

            long delay = mProgramType != ProgramType.LIVE
                    ? VIDEO_SESSION_REFRESH_DELAY
                    : 0;

            return new GetVideoSessionLoader(getContext(), request, delay, retryIfProgramDidNotChange);
        }

        @Override
        public void onLoadFinished(Loader<VideoSession> loader, VideoSession videoSession) {
            // Any exception from checkResponse or the steps below is printed, the loading view is
            // hidden and an error message is shown. The finally block still clears isLoadingVideo
            // so later reloads are not blocked.
            try {
                ((BaseLoader) loader).checkResponse();

                // The new session is stored before any checks, so even a result dropped by the
                // retry check below replaces the previous session.
                mCurrentVideoSession = videoSession;

                // The session manager's current live session, when one exists, takes the type of
                // the loaded session.
                VideoSession currentLiveSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();
                if (currentLiveSession != null) {
                    currentLiveSession.setType(mCurrentVideoSession.getType());
                }

                // convertSessionToProgram builds a fresh program, so the restart flag of the old
                // one is copied over or start-over content would be treated as plain live.
                boolean isProgramNow = mProgram != null && mProgram.isRestart();
                mProgram = mCurrentVideoSession.convertSessionToProgram();
                mProgram.setIsRestart(isProgramNow);

                Logger.debug("PLAYER LOADING NEW PROGRAM: " + mProgram.getName() + " " + mProgram.getStartTime() + " - " + mProgram.getEndTime());

                // Only applies when the refresh loop asked for it and a snapshot exists. If the
                // box still returns the same program id, the player is left as it is; the finally
                // block clears isLoadingVideo so the next refresh tick can try again.
                if (shouldRetryIfProgramDidNotChange(loader) && programBeingPlayedBeforeLoading != null) {
                    Logger.debug("PLAYER previously played program: " + programBeingPlayedBeforeLoading.getName() + " "
                            + programBeingPlayedBeforeLoading.getStartTime() + " - " + programBeingPlayedBeforeLoading.getEndTime());

                    if (mProgram.getId().equals(programBeingPlayedBeforeLoading.getId())) {
                        Logger.error("PLAYER SHOULD RETRY BECAUSE PROGRAM DID NOT CHANGE!");

                        return;
                    } else {
                        Logger.debug("PLAYER, checking if program did change, seems ok, proceeding");

                        // The snapshot is dropped only once a different program arrives, so every
                        // retry keeps comparing against the same old program.
                        programBeingPlayedBeforeLoading = null;
                    }
                }

                // Locked content is handled on the handler. The loader is destroyed so it does not
                // deliver again. A pin that came with this request was rejected, so the dialog
                // reopens with the error flag; with no pin, the locked screen is shown.
                if (mCurrentVideoSession.getPcState() == VideoSession.PcState.LOCKED) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getLoaderManager().destroyLoader(VIDEO_SESSION_LOADER_ID);

                            if (!TextUtils.isEmpty(mPinCode)) {
                                showPinRequestDialog(DIAL_LOCKED_CONTENT_CODE, getString(R.string.pin_request_locked_title),
                                        getString(R.string.pin_request_locked_text), true);
                            } else {
                                refreshLockedUi();
                            }
                        }
                    });
                } else {
                    // An unlocked result for a typed pin proves the pin, so it is kept for later
                    // reloads and the lock overlay is hidden at once.
                    if (!TextUtils.isEmpty(mPinCode)) {
                        mValidPinCode = mPinCode;
                        mViewHolder.lockedWrapper.setVisibility(View.GONE);
                    }

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable can run after onDestroyView has cleared the view
                            // holder.
                            if (mViewHolder == null) {
                                return;
                            }

                            refreshLockedUi();

                            Player player = PlayerManager.getInstance().getPlayer();

                            // The player is only restarted when it is stopped, failed or
                            // completed. A routine session refresh while playing or paused only
                            // updates the locked screen and the footer.
                            if (player != null && isPlayerRequiringRestart(player)) {
                                startPlayer();
                            }

                            createOrUpdateFooter();
                        }
                    });
                }
            } catch (Exception ex) {
                // A failed response leaves the previous player state as it is; only the loading
                // view and a toast change.
                ex.printStackTrace();
                hideLoading();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_video_player, Toast.LENGTH_SHORT).show();
                }
            } finally {
                Logger.debug("PLAYER done loading player content");
                // Cleared on every outcome, including the early return for an unchanged program,
                // so reloads are never blocked.
                isLoadingVideo = false;
            }
        }

        // Only a GetVideoSessionLoader carries the retry flag; any other loader, or an exception
        // while reading it, gives false.
        private boolean shouldRetryIfProgramDidNotChange(Loader<VideoSession> loader) {
            try {
                if (loader instanceof GetVideoSessionLoader) {
                    return ((GetVideoSessionLoader) loader).isRetryIfProgramDidNotChange();
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            return false;
        }


        @Override
        public void onLoaderReset(Loader<VideoSession> loader) {
            //dont care
        }
    };

    /**
     * Factories for programs, used for LIVE. The isRestart argument, false by default, marks
     * start-over play of a live program.
     */
    public static VideoPlayerFragment newInstance(ProgramType type, Program program) {
        return newInstance(type, program, false);
    }

    public static VideoPlayerFragment newInstance(ProgramType type, Program program, boolean isRestart) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROGRAM_TYPE, type);
        args.putParcelable(ARG_PROGRAM, program);
        args.putBoolean(ARG_IS_RESTART, isRestart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factories for recording-based types. The initial position is in milliseconds and 0 by
     * default; onCreate replaces the program with the recording's wrapped program.
     */
    public static VideoPlayerFragment newInstance(ProgramType type, Recording recording, long initialPositionInMillis) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROGRAM_TYPE, type);
        args.putParcelable(ARG_RECORDING, recording);
        args.putLong(ARG_INITIAL_POSITION, initialPositionInMillis);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoPlayerFragment newInstance(ProgramType type, Recording recording, long initialPositionInMillis, boolean isRestart) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROGRAM_TYPE, type);
        args.putParcelable(ARG_RECORDING, recording);
        args.putLong(ARG_INITIAL_POSITION, initialPositionInMillis);
        args.putBoolean(ARG_IS_RESTART, isRestart);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoPlayerFragment newInstance(ProgramType type, Recording recording) {
        return newInstance(type, recording, 0);
    }

    /**
     * Reads the factory arguments into fields. A recording-based type replaces mProgram with the
     * program wrapped in the recording, and LIVE stores the channel zap as the current live
     * channel, which onActivityCreated uses to find the channel for the drawers.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlickGestureListener = new FlickGestureListener(getContext(), this);
        mProgramType = (ProgramType) getArguments().getSerializable(ARG_PROGRAM_TYPE);
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        mRecording = getArguments().getParcelable(ARG_RECORDING);
        mInitialPositionInMillis = getArguments().getLong(ARG_INITIAL_POSITION);
        switch (mProgramType) {
            case SUMMARY:
            case RECORDING:
            case REPLAY:
            case START_OVER:
                if (mRecording != null) {
                    mProgram = mRecording.getWrappedProgram();
                }
                break;
            case LIVE:
                if (mProgram != null) {
                    ChannelsManager.INSTANCE.setCurrentLiveChannelZap(mProgram.getChannelZap());
                }
                break;
        }
        if (mProgram != null) {
            // The restart flag comes from the arguments, not from the parcelled program, and
            // defaults to false.
            mProgram.setIsRestart(getArguments().getBoolean(ARG_IS_RESTART, false));
        }
        // Every HANDLER_MSG_REFRESH message sent to mHandler goes to
        // mNextVideoLoadingHandlerCallback.
        mHandler = new Handler(mNextVideoLoadingHandlerCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After the keyguard on a tablet, with live play not paused by the user, the channel's
        // current live program is loaded, or a placeholder when the guide has none, because the
        // program may have changed while the screen was locked.
        if (mIsScreenLocked && AppManager.getInstance().isTablet() && mCurrentVideoSession.getType() == VideoSession.Type.LIVE && !mIsManuallyPaused) {
            Program program = ProgramHelper.getLiveProgramForGivenChannel(mProgram.getChannelZap());
            if (program == null) {
                Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());
                program = ProgramHelper.createPlaceholderProgram(channel);
            }

            update(ProgramType.LIVE, program, null, 0);
            ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(ProgramType.LIVE);
            mIsScreenLocked = false;
        } else if (mIsFragmentRestarted) {
            if (PlayerManager.getInstance().getPlayer() == null) {
                configurePlayer(mViewHolder.playerView);
            }
            reloadVideo();

            // When the locked-channel wrapper is not GONE and the screen was not locked, live is
            // marked as timeshift and play resumes unless the user paused it.
            if (mViewHolder.lockedChannelWrapper.getVisibility() != View.GONE && !mIsScreenLocked) {
                if (mCurrentVideoSession.getType() == VideoSession.Type.LIVE) {
                    mCurrentVideoSession.setType(VideoSession.Type.TIMESHIFT);
                }
                if (!mIsManuallyPaused) {
                    PlayerManager.getInstance().getPlayer().resume();
                    setPlayerPauseButtonImage(R.drawable.ic_player_pause);
                }
            }
        }

        // onStop removed the refresh message, so a restarted live fragment arms it again; the
        // first start is armed in onActivityCreated.
        if (mIsFragmentRestarted && mProgram != null && mProgramType == ProgramType.LIVE) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
        }

        mIsFragmentRestarted = true;
        // Every start restarts the idle checker with the longer first window.
        isFirstTime = true;
        getHandler().post(mIdleChecker);
    }

    @Override
    public void onStop() {
        // Clears all pending messages, including the self-rescheduling live refresh.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        VideoPlayerBigButtonsManager.INSTANCE.setDisplayButtons(false);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay is shown on every resume, which also opens the ten-second force-show window.
        showUi();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The player view is inflated from a stub so the layout of PLAYER_TYPE is chosen at run
        // time; configurePlayer then registers a new player for it in PlayerManager.
        View v = inflater.inflate(R.layout.video_player_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (FrameLayout) v.findViewById(R.id.switcher);
        mViewHolder.loadingView = v.findViewById(R.id.loading_view);
        mViewHolder.summaryFadingScreen = v.findViewById(R.id.summary_fading_screen);
        mViewHolder.smallFooterContainer = v.findViewById(R.id.player_base_footer_container);
        mViewHolder.bigFooterContainer = v.findViewById(R.id.player_big_footer_container);
        mViewHolder.leftDrawer = v.findViewById(R.id.current_channel_epg_fragment_wrapper);
        mViewHolder.rightDrawer = v.findViewById(R.id.channels_list_fragment_wrapper);
        mViewHolder.lockedWrapper = v.findViewById(R.id.locked_wrapper);
        mViewHolder.lockedChannelLogo = (ChannelLogoView) v.findViewById(R.id.locked_channel_logo);
        mViewHolder.lockedProgramCategory = (TextView) v.findViewById(R.id.locked_program_category);
        mViewHolder.lockedProgramImage = (ImageView) v.findViewById(R.id.locked_program_image);
        mViewHolder.lockedProgramTimeRange = (TextView) v.findViewById(R.id.locked_program_time_range);
        mViewHolder.lockedProgramTitle = (TextView) v.findViewById(R.id.locked_program_title);
        mViewHolder.lockedTitle = (TextView) v.findViewById(R.id.locked_title);
        mViewHolder.lockedReasonCointainer = v.findViewById(R.id.locked_program_reason_container);
        mViewHolder.lockedReason = (TextView) v.findViewById(R.id.locked_program_reason);
        mViewHolder.enterPinButton = (Button) v.findViewById(R.id.enter_pin_btn);
        mViewHolder.playerPauseButton = (Button) v.findViewById(R.id.player_pause_button);
        mViewHolder.lockedChannelWrapper = v.findViewById(R.id.locked_channel_wrapper);
        mViewHolder.resourceConflictWrapper = v.findViewById(R.id.resource_conflict_wrapper);
        mViewHolder.lockedScreenSubtitle = (TextView) v.findViewById(R.id.locked_screen_subtitle);

        ViewStub playerStub = (ViewStub) v.findViewById(R.id.player_stub);
        playerStub.setLayoutResource(PLAYER_TYPE.getLayoutId());
        mViewHolder.playerView = playerStub.inflate();
        configurePlayer(mViewHolder.playerView);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taps, long presses and raw touches all go through the switcher; the gesture listener
        // reports flings and taps back through the OnFlickContent callbacks.
        mViewHolder.switcher.setOnClickListener(mOnPlayerClickListener);
        mViewHolder.switcher.setOnLongClickListener(mOnLongPressListener);
        mViewHolder.switcher.setOnTouchListener(mFlickGestureListener);

        // Drawers are added only when the current live zap maps to a channel; the footer and
        // session load still go ahead without them.
        if (mProgram != null) {
            Channel channel = ChannelsManager.INSTANCE.getChannelByZap(ChannelsManager.INSTANCE.getCurrentLiveChannelZap());

            if (channel != null) {

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.channels_list_fragment_wrapper, ChannelsListFragment.newInstance(this, channel), "ChannelsListFragment")
                        .replace(R.id.current_channel_epg_fragment_wrapper, CurrentChannelEpgFragment.newInstance(this, channel), "CurrentChannelEpgFragment")
                        .commit();
            }

            createOrUpdateFooter();

            mViewHolder.enterPinButton.setOnClickListener(mOnEnterPinClickButton);
            mViewHolder.playerPauseButton.setOnClickListener(mOnPauseClickListener);
            mViewHolder.summaryFadingScreen.setVisibility(View.GONE);

            reloadVideo();
        } else {
            Toast.makeText(getActivity(), R.string.error_video_player, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        ToolbarBehavior toolbarBehavior = ((AbstractNavigationActivity) getActivity()).getToolbarBehavior();
        if (toolbarBehavior != null) {
            toolbarBehavior.setVideoPlayerLayout();
            toolbarBehavior.updateAlpha(true);
        }

        // Only live content gets the end-of-program refresh; recording-based content never arms
        // it.
        if (mProgram != null && mProgramType == ProgramType.LIVE) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
        }
    }

    /**
     * Switches content in place with reloadingPlayerAfterProgramFinished set to false.
     */
    public void update(ProgramType type, @Nullable Program program, @Nullable Recording recording, long initialPositionInMillis) {
        update(type, program, recording, initialPositionInMillis, false);
    }

    /**
     * Replaces the content fields and reloads the session. A normal switch stops the player and
     * shows loading first. A reload after a program ends keeps playing until the new session
     * arrives and asks the loader to check whether the program changed.
     */
    public void update(ProgramType type, @Nullable Program program, @Nullable Recording recording, long initialPositionInMillis,
                       boolean reloadingPlayerAfterProgramFinished) {

        // Hidden first, so the overlay does not show data for the old content; within the
        // force-show window this does nothing.
        hideUIOnIdleScreen();

        mProgramType = type;
        mProgram = program;
        mRecording = recording;
        mInitialPositionInMillis = initialPositionInMillis;

        if (getActivity() instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) getActivity()).setIsRestart(mProgram != null && mProgram.isRestart());
        }

        switch (mProgramType) {
            case SUMMARY:
            case RECORDING:
            case REPLAY:
                if (mRecording != null) {
                    mProgram = mRecording.getWrappedProgram();
                }
                break;
            case LIVE:
                if (mProgram != null) {
                    ChannelsManager.INSTANCE.setCurrentLiveChannelZap(mProgram.getChannelZap());
                }
                break;
        }

        if (!reloadingPlayerAfterProgramFinished) {
            if (PlayerManager.getInstance().getPlayer() != null) {
                PlayerManager.getInstance().getPlayer().stop();
            }

            if (getBaseFooter() != null) {
                getBaseFooter().setmProgramType(mProgramType);
            }

            showLoading();
        }

        // The retry flag is read by the session loader and reaches onLoadFinished through
        // shouldRetryIfProgramDidNotChange.
        if (reloadingPlayerAfterProgramFinished) {
            Bundle args = new Bundle();
            args.putBoolean(RETRY_IF_PROGRAM_DID_NOT_CHANE, true);
            reloadVideo(args);
        } else {
            reloadVideo();
        }

        // The breadcrumb shows START_OVER for a restart program, whatever type was passed in.
        type = mProgram != null && mProgram.isRestart()
                ? ProgramType.START_OVER
                : type;

        if (getActivity() != null && !getActivity().isFinishing()) {
            ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(type);
        }
    }

    private void reloadVideo() {
        reloadVideo(null);
    }

    /**
     * restartLoader drops any load still pending under the same id, so only the latest request
     * delivers; isLoadingVideo stays true until that delivery.
     */
    private void reloadVideo(Bundle args) {
        isLoadingVideo = true;
        Logger.debug("PLAYER reloading player content");
        getLoaderManager().restartLoader(VIDEO_SESSION_LOADER_ID, args, mVideoSessionLoaderCallbacks);
    }

    private static final String RETRY_IF_PROGRAM_DID_NOT_CHANE = "RETRY_IF_PROGRAM_DID_NOT_CHANE";

    /**
     * Keeps the program playing before a refresh reload; if logging it throws, for example on a
     * null program, the snapshot is cleared and the retry check is skipped.
     */
    private void saveCurrentlyPlayedProgram(Program currentProgram) {
        try {
            programBeingPlayedBeforeLoading = currentProgram;
            Logger.debug("PLAYER saving program being played: " + programBeingPlayedBeforeLoading.getName() + " "
                    + programBeingPlayedBeforeLoading.getStartTime() + " - " + programBeingPlayedBeforeLoading.getEndTime());
        } catch (Exception e) {
            Logger.error(e.getMessage());
            programBeingPlayedBeforeLoading = null;
        }
    }

    /**
     * The new player replaces any previous one in PlayerManager and gets the state listener;
     * onStart calls this again after destroyPlayerAndSession has set the player to null.
     */
    private void configurePlayer(View playerView) {
        switch (PLAYER_TYPE) {
            case VIDEO_VIEW:
                PlayerManager.getInstance().setPlayer(new VideoViewPlayer((TextureVideoView) playerView));
                break;
            case SQUADEO:
                PlayerManager.getInstance().setPlayer(new SquadeoPlayer(playerView));
                break;
        }

        PlayerManager.getInstance().getPlayer().addOnStateChangedListener(mOnStateChangedListener);
    }

    /**
     * Builds the stream URL from the active box base URL and the session id. Nothing happens
     * without an active box. Recording-like types seek on the server with the position in
     * milliseconds, a live restart starts from position 0, and plain live uses the channel
     * endpoint with timeshift enabled.
     */
    private void startPlayer() {
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            String url = null;
            switch (mProgramType) {
                case RECORDING:
                case REPLAY:
                case START_OVER:
                case SUMMARY:
                    url = String.format(Locale.US, "%s/PVR/Records/getVideo?sessionId=%s&position=%d&clientSeek=1",
                            activeBox.getBaseUrl(), mCurrentVideoSession.getId(), mInitialPositionInMillis);
                    break;
                case LIVE:
                    if (mProgram.isRestart()) {
                        url = String.format(Locale.US, "%s/PVR/Records/getVideo?sessionId=%s&position=%d&clientSeek=1",
                                activeBox.getBaseUrl(), mCurrentVideoSession.getId(), 0);
                    } else {
                        url = String.format(Locale.getDefault(), "%s/Live/Channels/get?sessionId=%s&timeshift=1",
                                activeBox.getBaseUrl(), mCurrentVideoSession.getId());
                    }
                    break;
            }
            // The seek argument is in seconds, e.g. 90,000 ms becomes 90. It is passed for live as
            // well.
            PlayerManager.getInstance().getPlayer().setUri(Uri.parse(url), mInitialPositionInMillis / 1000);
        }
    }

    /**
     * Passes the player's audio and subtitle track lists to the base footer, found by its tag.
     */
    private void updateTracksSelection() {
        if (PlayerManager.getInstance().getPlayer() != null) {
            List<Player.AudioTrack> audioTracks = PlayerManager.getInstance().getPlayer().getAudioTracks();
            List<Player.SubtitleTrack> subtitles = PlayerManager.getInstance().getPlayer().getSubtitleTracks();
            PlayerBaseFooterFragment playerBaseFooterFragment = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentByTag(PlayerBaseFooterFragment.TAG);
            playerBaseFooterFragment.updateTracks(audioTracks, subtitles);
        }
    }

    /**
     * Toggles on the PAUSED status alone, so any other status counts as playing and gets paused.
     */
    public void playPause() {
        if (PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PAUSED) {
            mIsManuallyPaused = false;
            PlayerManager.getInstance().getPlayer().resume();
            setPlayerPauseButtonImage(R.drawable.ic_player_pause);

        } else {
            mIsManuallyPaused = true;
            PlayerManager.getInstance().getPlayer().pause();
            setPlayerPauseButtonImage(R.drawable.ic_player_play);
            // Pausing live turns the session into timeshift, which the footer and breadcrumb then
            // reflect.
            if (mProgramType == ProgramType.LIVE) {
                mCurrentVideoSession.setType(VideoSession.Type.TIMESHIFT);
            }
        }

        // For live both directions refresh the footer buttons and set the breadcrumb to TIMESHIFT.
        if (mProgramType == ProgramType.LIVE) {
            PlayerBaseFooterFragment footerFragment = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);
            footerFragment.refreshFooterButtons();

            ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(ProgramType.TIMESHIFT);
        }
    }


    /**
     * STOPPED, ERROR and COMPLETED require a new setUri; other states are left alone.
     */
    private boolean isPlayerRequiringRestart(Player player) {
        boolean requiresRestart = false;

        switch (player.getStatus()) {
            case STOPPED:
            case ERROR:
            case COMPLETED:
                requiresRestart = true;
                break;
            default:
                break;
        }
        return requiresRestart;
    }

    /**
     * showErrorText is true when the number dialled before matched no channel.
     */
    private void showDialChannelDialog(boolean showErrorText, String title) {
        ChannelRequestDialogFragment newFragment = ChannelRequestDialogFragment.newInstance(this, showErrorText);
        newFragment.show(getChildFragmentManager(), "channelDialog");
    }

    /**
     * The pin dialog reports back through onDialPressed; the last argument is true on devices that
     * are not tablets.
     */
    private void showPinRequestDialog(int requestCode, String title, String text, boolean error) {
        DialRequestDialogFragment newFragment = DialRequestDialogFragment.newInstance(this, title, text, error, requestCode, !AppManager.getInstance().isTablet());
        newFragment.show(getChildFragmentManager(), "pinDialog");
    }

    /**
     * Slides the view to the given Y offset and shows the toolbar.
     */
    private void showFragmentFromBottom(View view, float value) {
        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().show(true);
        view.animate().translationY(value).start();
    }

    /**
     * Slides the view down by its own height and hides the toolbar.
     */
    private void hideFragmentToBottom(View view) {
        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().hide(true);
        view.animate().translationY(view.getHeight()).start();
    }

    /**
     * Leaves value pixels of the view showing above the bottom and keeps the toolbar shown.
     */
    private void hidePartialFragmentToBottom(View view, float value) {
        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().show(true);
        view.animate().translationY(view.getHeight() - value).start();
    }

    public void hideUIOnIdleScreen() {
        hideUIOnIdleScreen(true);
    }

    /**
     * Hides the small footer and pause button and closes the footer's dialogs. The big footer is
     * hidden too only when the argument is true. Nothing happens during the force-show window or
     * when the view is gone.
     */
    public void hideUIOnIdleScreen(boolean shouldHideWatchedProgramList) {
        if (forceShowUIUntil != null && forceShowUIUntil.isAfterNow()) {
            return;
        }

        if (mViewHolder == null) {
            return;
        }

        if (shouldHideWatchedProgramList) {
            hideFragmentToBottom(mViewHolder.bigFooterContainer);
            mIsBigFooterVisible = false;
        }

        hideFragmentToBottom(mViewHolder.smallFooterContainer);
        mViewHolder.playerPauseButton.setVisibility(View.GONE);
        mIsUIVisible = false;

        if (getBaseFooter() != null) {
            getBaseFooter().closeOwnDialogs();
        }
    }

    /**
     * Restores the small footer and both drawers. The pause button stays hidden while loading is
     * shown, and hiding is then blocked for ten seconds.
     */
    public void showUi() {
        showFragmentFromBottom(mViewHolder.smallFooterContainer, 0.f);

        PlayerBaseFooterFragment playerBaseFooterFragment = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentByTag(PlayerBaseFooterFragment.TAG);
        playerBaseFooterFragment.showAdvancedSeekBar();

        mViewHolder.leftDrawer.animate().translationX(0).start();
        mViewHolder.rightDrawer.animate().translationX(0).start();

        if (mViewHolder.loadingView.getVisibility() != View.VISIBLE) {
            mViewHolder.playerPauseButton.setVisibility(View.VISIBLE);
        }

        mIsUIVisible = true;
        forceShowUIUntil = DateTime.now().plusSeconds(10);
    }

    /**
     * Fills the lock screen from mProgram, then chooses between a parental-control lock, a
     * resource conflict, or no overlay, in that order of priority.
     */
    private void refreshLockedUi() {
        mViewHolder.lockedChannelLogo.bind(ChannelsManager.INSTANCE.getChannelById(mProgram.getChannelId()));
        mViewHolder.lockedProgramTimeRange.setText(ConverterUtils.convertStartAndEndTimeToString(mProgram.getStartTime(), mProgram.getEndTime()));
        mViewHolder.lockedProgramTitle.setText(mProgram.getName());
        mViewHolder.lockedProgramCategory.setText(mProgram.getCategoryId() != null && !mProgram.getCategoryId().equals(UNKNOWN_CATEGORY) ? mProgram.getCategoryId() : OTHER_CATEGORY);
        ImageLoaderHelper.loadProgramImage(getContext(), mProgram, mViewHolder.lockedProgramImage);

        if (mCurrentVideoSession != null && mCurrentVideoSession.getPcLockReason() != null) {
            mViewHolder.loadingView.setVisibility(View.GONE);

            // Only WATERSHED and GUIDANCE set a title and reason; any other lock reason keeps the
            // texts from the previous display.
            switch (mCurrentVideoSession.getPcLockReason()) {
                case WATERSHED:
                    mViewHolder.lockedTitle.setText(getString(R.string.locked_watershed));
                    mViewHolder.lockedReason.setText(R.string.locked_watershed_guidance);
                    mViewHolder.lockedReasonCointainer.setVisibility(View.VISIBLE);
                    break;
                case GUIDANCE:
                    mViewHolder.lockedTitle.setText(getString(R.string.locked_channel_parental_guidance));
                    mViewHolder.lockedReason.setText(mCurrentVideoSession.getProgram().getmGuidance());
                    mViewHolder.lockedReasonCointainer.setVisibility(View.VISIBLE);
                    break;
            }

            mViewHolder.lockedChannelWrapper.setVisibility(View.VISIBLE);
            mViewHolder.resourceConflictWrapper.setVisibility(View.GONE);
            mViewHolder.lockedWrapper.setVisibility(View.VISIBLE);

        } else if (mCurrentVideoSession != null && mCurrentVideoSession.isHasConflict()) {

            mViewHolder.loadingView.setVisibility(View.GONE);
            mViewHolder.lockedTitle.setText(getString(R.string.locked_channel_resource_conflict, mProgram.getChannelName()));
            mViewHolder.lockedScreenSubtitle.setText(getString(R.string.locked_channel_resource_conflict_reason));
            mViewHolder.lockedReasonCointainer.setVisibility(View.GONE);

            mViewHolder.lockedChannelWrapper.setVisibility(View.GONE);
            mViewHolder.resourceConflictWrapper.setVisibility(View.VISIBLE);
            mViewHolder.lockedWrapper.setVisibility(View.VISIBLE);

        } else {
            mViewHolder.lockedWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides every sliding layer in the parent fragment manager except the one whose id
     * matches.
     */
    @Override
    public void displaySlidersExcept(int exceptFragmentId, boolean toDisplay) {
        List<Fragment> fragments = getFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof SlidingLayerFragment) {
                    SlidingLayerFragment slidingLayerFragment = (SlidingLayerFragment) fragment;
                    if (fragment.getId() != exceptFragmentId) {
                        if (toDisplay) {
                            slidingLayerFragment.showLayer();
                        } else {
                            slidingLayerFragment.hideLayer();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSelectedChannelChange(Channel channel) {
        // Compares the channel object with the one found for the current zap, so picking the
        // channel already playing does nothing.
        if (channel != ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap())) {
            Program program = ProgramHelper.getLiveProgramForGivenChannel(channel.getZap());
            if (program == null) {
                program = ProgramHelper.createPlaceholderProgram(channel);
            }
            // The stored pin belongs to the previous channel, so it is dropped before the new
            // session is requested.
            mValidPinCode = "";
            update(ProgramType.LIVE, program, null, 0);

            Fragment epgFragment = getFragmentManager().findFragmentById(R.id.current_channel_epg_fragment_wrapper);
            if (epgFragment != null) {
                if (epgFragment instanceof CurrentChannelEpgFragment) {
                    ((CurrentChannelEpgFragment) epgFragment).updateSelectedChannel(channel);
                }
            }
        }
    }

    /**
     * Creates or refreshes the big footer for mProgram. When it is not yet visible, it is slid up
     * by the seekbar height minus the smallest margin and the small footer is partly lowered.
     */
    public void showBigFooter() {
        mLastClickTime = System.currentTimeMillis();
        if (getChildFragmentManager().findFragmentByTag(PlayerBigFooterFragment.TAG) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_big_footer_container, PlayerBigFooterFragment.newInstance(mProgram), PlayerBigFooterFragment.TAG)
                    .commit();

        } else {
            PlayerBigFooterFragment playerBigFooterFragment = (PlayerBigFooterFragment) getChildFragmentManager().findFragmentByTag(PlayerBigFooterFragment.TAG);
            playerBigFooterFragment.updateValues(mProgram);
        }
        if (!mIsBigFooterVisible) {
            showFragmentFromBottom(mViewHolder.bigFooterContainer, -(getResources().getDimension(R.dimen.player_seekbar_height) - getResources().getDimensionPixelSize(R.dimen.general_smallest_margin)));
            // Roughly a third of the small footer stays visible: with a height of 150 px, 99.99 is
            // passed and the translation is about 50 px.
            hidePartialFragmentToBottom(mViewHolder.smallFooterContainer, (float) (mViewHolder.smallFooterContainer.getHeight() * 0.6666));
            mIsBigFooterVisible = true;
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        if (PlayerManager.getInstance().getPlayer() != null) {
            PlayerManager.getInstance().getPlayer().pause();
            setPlayerPauseButtonImage(R.drawable.ic_player_play);
        }
        KeyguardManager myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // On a locked screen, phones release the player and session, while tablets keep them so
        // onStart can switch back to live.
        if (myKM.inKeyguardRestrictedInputMode()) {
            mIsScreenLocked = true;
            if (!AppManager.getInstance().isTablet()) {
                destroyPlayerAndSession();
            }
        }
    }

    @Override
    public void onDestroy() {
        getHandler().removeCallbacksAndMessages(null);
        destroyPlayerAndSession();
        super.onDestroy();
    }

    /**
     * Releases the player and clears it from PlayerManager. Only recording-type sessions are
     * killed on the box; live sessions stay open. The pin is always forgotten.
     */
    private void destroyPlayerAndSession() {
        if (PlayerManager.getInstance().getPlayer() != null) {
            PlayerManager.getInstance().getPlayer().release();
            PlayerManager.getInstance().setPlayer(null);
        }

        if (mCurrentVideoSession != null && (mCurrentVideoSession.getType() == VideoSession.Type.RECORDING || mCurrentVideoSession.getType() == VideoSession.Type.ONGOING_RECORD
                || mCurrentVideoSession.getType() == VideoSession.Type.CS_RECORDING)) {
            VideoSessionsManager.getInstance().killVideoSession(getContext(), mCurrentVideoSession.getId());
        }
        mValidPinCode = "";
    }

    @Override
    public void onDestroyView() {
        // Posted runnables check for a null view holder, so they do nothing after this point.
        mViewHolder = null;
        mBaseFooter = null;
        super.onDestroyView();
    }

    public void setLastClickTime() {
        mLastClickTime = System.currentTimeMillis();
    }


    /**
     * Every pin reloads the session with the pin in the arguments; onLoadFinished then tells
     * whether it was accepted.
     */
    @Override
    public void onDialPressed(String pin, int requestCode) {
        Bundle args = new Bundle();
        args.putString(ARG_PIN_CODE, pin);
        reloadVideo(args);
    }

    /**
     * The number must parse as an integer, since parseInt throws otherwise. An unknown zap reopens
     * the dialog with error text. A known one switches to live, kills a recording session,
     * reloads, and resets the idle countdown to its longer first window.
     */
    @Override
    public void onChannelPressed(String number) {
        int channelZap = Integer.parseInt(number);
        Channel selectedChannel = ChannelsManager.INSTANCE.getChannelByZap(channelZap);

        if (selectedChannel != null) {
            if (mProgramType == ProgramType.RECORDING && mCurrentVideoSession != null) {
                VideoSessionsManager.getInstance().killVideoSession(getContext(), mCurrentVideoSession.getId());
            }

            mProgramType = ProgramType.LIVE;
            mRecording = null;
            getLoaderManager().destroyLoader(VIDEO_SESSION_LOADER_ID);
            reloadVideo();
            onSelectedChannelChange(selectedChannel);

            isFirstTime = true;
            mLastClickTime = System.currentTimeMillis();
            showUi();

        } else {
            showDialChannelDialog(true, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press only hides the overlays; a back press with nothing shown closes the
        // activity. The event is consumed either way.
        if (mIsUIVisible || mIsBigFooterVisible) {
            hideUIOnIdleScreen();
        } else {
            getActivity().finish();
        }
        return true;
    }

    public void createOrUpdateFooter() {
        createOrUpdateFooter(false);
    }

    /**
     * When asked, the manager's current live session and its program first replace the local ones.
     * A missing footer is created; an existing one gets the session, if any.
     */
    public void createOrUpdateFooter(boolean reloadSessionFromManager) {

        if (reloadSessionFromManager) {
            mCurrentVideoSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();

            if (mCurrentVideoSession != null) {
                mProgram = mCurrentVideoSession.getProgram();
            }
        }

        PlayerBaseFooterFragment footer = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);

        if (footer == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.player_base_footer_container,
                            PlayerBaseFooterFragment.newInstance(mProgram, mCurrentVideoSession, mProgramType), PlayerBaseFooterFragment.TAG)
                    .commit();

            // The transaction commits asynchronously, so this lookup can still be null;
            // getBaseFooter looks it up again when needed.
            mBaseFooter = (PlayerBaseFooterFragment) getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);
        } else if (mCurrentVideoSession != null) {
            footer.updateSession(mCurrentVideoSession);
        }
    }

    /**
     * Both loading helpers do nothing once the view is destroyed, since player callbacks can
     * arrive after onDestroyView.
     */
    private void showLoading() {
        if (mViewHolder != null && mViewHolder.loadingView != null) {
            mViewHolder.loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (mViewHolder != null && mViewHolder.loadingView != null) {
            mViewHolder.loadingView.setVisibility(View.GONE);
        }
    }

    private Handler.Callback mNextVideoLoadingHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_REFRESH) {
                // The program is captured before the check because
                // loadNextProgramIfCurrentOneHasFinished can replace mProgram, and the next delay
                // is based on the program that was checked.
                Program currentProgram = mProgram;

                loadNextProgramIfCurrentOneHasFinished();

                // The message reschedules itself on every tick. onStop clears it with
                // removeCallbacksAndMessages, and onActivityCreated or onStart starts it again.
                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, getNextHandlerExecutionDelay(currentProgram));
            }

            return true;
        }
    };

    /**
     * Aims the next live check at 15 s after the program ends. Past that point, or with no end
     * time, it waits 15000 ms. A target within 15 s is waited for exactly, e.g. 10 s.
     */
    private long getNextHandlerExecutionDelay(Program currentProgram) {

        if (currentProgram != null && currentProgram.getEndTime() != null) {
            DateTime programEnd = new DateTime(currentProgram.getEndTime());
            DateTime finalCheckTimeAfterProgramEnds = programEnd.plusSeconds(15);

            Logger.debug("PLAYER targeting final program check time: " + finalCheckTimeAfterProgramEnds);

            Duration durationToFinalCheck = new Duration(DateTime.now(), finalCheckTimeAfterProgramEnds);

            if (durationToFinalCheck.isShorterThan(Duration.ZERO)) {
                Logger.debug("PLAYER next checking execution in " + REFRESH_TIME_IN_MILLIS + " millis");

            } else if (durationToFinalCheck.isLongerThan(Duration.millis(REFRESH_TIME_IN_MILLIS))) {

                DateTime nextCheckingTime = DateTime.now().plusMillis(REFRESH_TIME_IN_MILLIS);

                if (nextCheckingTime.getSecondOfMinute() <= 15) {
                    nextCheckingTime = nextCheckingTime.withSecondOfMinute(15);
                }

                Duration durationToNextCheck = new Duration(DateTime.now(), nextCheckingTime);

                Logger.debug("PLAYER next checking execution in " + DateUtil.printDurationDefault(durationToNextCheck));

                return durationToNextCheck.getMillis();
            } else {
                Logger.debug("PLAYER next checking execution in: " + DateUtil.printDurationDefault(durationToFinalCheck));

                return durationToFinalCheck.getMillis();
            }
        }

        return REFRESH_TIME_IN_MILLIS;
    }

    /**
     * Reloads live play when the channel has moved to its next program and the seekbar shows the
     * video as finished. mProgram must not be null here, since its name is logged.
     */
    private void loadNextProgramIfCurrentOneHasFinished() {

        Program currentProgram = mProgram;
        PlayerManager playerManager = PlayerManager.getInstance();
        SeekbarMetadata metadata = (getBaseFooter() != null) ? getBaseFooter().getSeekbarMetadata() : null;

        boolean shouldReloadCurrentProgram = playerManager.isNextProgramStartedOnLiveOnTheSameChannel(currentProgram);

        Logger.debug("PLAYER RESTART, ----------------------------");
        Logger.debug("PLAYER RESTART, Should reload current program: " + shouldReloadCurrentProgram);
        Logger.debug("PLAYER RESTART, is video finished: " + PlayerManager.getInstance().isVideoFinished(metadata));
        Logger.debug("PLAYER current program: "
                + currentProgram.getName() + " " + currentProgram.getStartTime() + " - " + currentProgram.getEndTime());

        if (playerManager.isNextProgramStartedOnLiveOnTheSameChannel(currentProgram) && playerManager.isVideoFinished(metadata)) {

            Program currentLiveProgram = ProgramHelper.getLiveProgramForGivenChannel(currentProgram.getChannelZap());

            // When the guide's live program is older than the one playing, the guide has not
            // caught up yet, so the reload waits for a later tick.
            if (!isCurrentPlayingAfterExpected(currentLiveProgram, currentProgram)) {

                if (currentLiveProgram != null) {
                    Logger.debug("PLAYER, expecting new one: " + currentLiveProgram.getName() + " "
                            + currentLiveProgram.getStartTime() + " - " + currentLiveProgram.getEndTime());
                }

                // A user pause is left alone, and an ongoing load is not interrupted.
                if (playerManager.getPlayer().getStatus() != Player.Status.PAUSED) {
                    if (!isLoadingVideo) {
                        Logger.debug("PLAYER RESTART, restarting");
                        // The snapshot lets onLoadFinished drop a session that still carries this
                        // same program.
                        saveCurrentlyPlayedProgram(currentProgram);

                        update(ProgramType.LIVE, currentLiveProgram, null, 0, true);
                    } else {
                        Logger.error("PLAYER RESTART - skipping, player content already being reloaded");
                    }
                }
            }
        }
    }

    /**
     * True only when the guide program both starts and ends before the playing one. For example, a
     * guide program of 20:00 to 20:30 against a playing program of 20:30 to 21:00 gives true.
     */
    private boolean isCurrentPlayingAfterExpected(Program liveProgramFromEPG, Program currentlyPlayingProgram) {
        boolean result = false;

        if (liveProgramFromEPG != null && currentlyPlayingProgram != null) {
            DateTime liveFromEpgStart = new DateTime(liveProgramFromEPG.getStartTime());
            DateTime liveFromEpgEnd = new DateTime(liveProgramFromEPG.getEndTime());
            DateTime currentStart = new DateTime(currentlyPlayingProgram.getStartTime());
            DateTime currentEnd = new DateTime(currentlyPlayingProgram.getEndTime());

            if (liveFromEpgStart.isBefore(currentStart) && liveFromEpgEnd.isBefore(currentEnd)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A restart program with catch-up URLs sets the recording position on the box before opening
     * the companion screen. Any other program goes through the flick loader with a live flag and
     * the current position. The player's UTC time is scaled by 1000 in both paths.
     */
    @Override
    public void onFlickContent() {
        Bundle args = new Bundle();
        if (mProgram.isRestart() && mProgram.getCatchupUrls() != null && !mProgram.getCatchupUrls().isEmpty()) {
            CatchupUrl catchupUrl = mProgram.getCatchupUrls().get(0);
            args.putString(ARG_URL_REPLAY, catchupUrl.getUrl());

            Player player = PlayerManager.getInstance().getPlayer();
            mProgramPosition = player != null
                    ? player.getUTCtime() * 1000L
                    : 0;
            getLoaderManager().restartLoader(SET_POSITION_LOADER, args, mSetPositionLoaderCallback);
        } else {
            args.putBoolean(ARG_IS_LIVE, ProgramHelper.isLive(mProgram));
            args.putLong(ARG_POSITION, PlayerManager.getInstance().getPlayer().getUTCtime() * 1000L);
            getLoaderManager().restartLoader(FLICK_CONTENT_LOADER_ID, args, mOnFlickContentLoaderCallback);
        }
    }

    private LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mSetPositionLoaderCallback = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {
        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            return new SetRecordingPositionLoader(getContext(), mProgramPosition, args.getString(ARG_URL_REPLAY));
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content content) {
            // The companion screen opens only if the program is still a restart one and the box
            // returned content. This path uses no custom animation.
            if (mProgram.isRestart()) {
                if (content != null) {
                    Intent intent;
                    if (mProgramPosition == null) {
                        intent = CompanionScreenActivity.makeIntent(getContext(), mProgram);
                    } else {
                        intent = CompanionScreenActivity.makeIntent(getContext(), mProgram, mProgramPosition);
                    }
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
            //do nothing
        }
    };

    /**
     * A tap seen by the gesture listener goes to the same handler as a click on the switcher.
     */
    @Override
    public void onClick() {
        mOnPlayerClickListener.onClick(mViewHolder.switcher);
    }

    @Override
    public void onLongPress() {
        mOnLongPressListener.onLongClick(mViewHolder.switcher);
    }

    /**
     * Both fling directions show the overlay; neither changes content.
     */
    @Override
    public void onFlingLeft() {
        showUi();
    }

    @Override
    public void onFlingRight() {
        showUi();
    }

    /**
     * Toggles the overlay. Hiding clears the force-show window so a tap always hides, and slides
     * the drawers out. Showing first closes any open drawer layer.
     */
    private View.OnClickListener mOnPlayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLastClickTime = System.currentTimeMillis();
            isFirstTime = false;

            if (mIsUIVisible || mIsBigFooterVisible) {
                forceShowUIUntil = null;
                hideUIOnIdleScreen();
                mViewHolder.leftDrawer.animate().translationX(TRANSLATION_VALUE).start();
                mViewHolder.rightDrawer.animate().translationX(-TRANSLATION_VALUE).start();
            } else {
                Fragment leftLayer = getFragmentManager().findFragmentByTag("CurrentChannelEpgFragment");
                Fragment rightLayer = getFragmentManager().findFragmentByTag("ChannelsListFragment");

                if (leftLayer != null && ((SlidingLayerFragment) leftLayer).isLayerOpened()) {
                    ((SlidingLayerFragment) leftLayer).closeLayer();
                }

                if (rightLayer != null && ((SlidingLayerFragment) rightLayer).isLayerOpened()) {
                    ((SlidingLayerFragment) rightLayer).closeLayer();
                }

                showUi();
            }
        }
    };

    /**
     * Views of the current layout; the field holding it is null between onDestroyView and the next
     * onCreateView.
     */
    private static class ViewHolder {
        FrameLayout switcher;
        View loadingView;
        View summaryFadingScreen;
        View smallFooterContainer;
        View bigFooterContainer;
        View leftDrawer;
        View rightDrawer;
        View lockedWrapper;
        ChannelLogoView lockedChannelLogo;
        TextView lockedProgramCategory;
        ImageView lockedProgramImage;
        TextView lockedProgramTimeRange;
        TextView lockedProgramTitle;
        TextView lockedTitle;
        TextView lockedReason;
        View lockedReasonCointainer;
        Button enterPinButton;
        View playerView;
        Button playerPauseButton;
        View lockedChannelWrapper;
        View resourceConflictWrapper;
        TextView lockedScreenSubtitle;
    }

    /**
     * Swaps the background drawable of the pause button, so it needs a live view holder.
     */
    public void setPlayerPauseButtonImage(int image) {
        mViewHolder.playerPauseButton.setBackground(ContextCompat.getDrawable(getContext(), image));
    }

    /**
     * When true, a COMPLETED stream switches to live play of the program instead of closing the
     * screen.
     */
    public boolean isPlayedFromChannelList() {
        return playedFromChannelList;
    }

    public void setPlayedFromChannelList(boolean playedFromChannelList) {
        this.playedFromChannelList = playedFromChannelList;
    }
}
