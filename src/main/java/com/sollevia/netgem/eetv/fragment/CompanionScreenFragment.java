/*
 * Runs the companion screen that mirrors and drives what a set-top box is playing. A loader polls
 * the box for its current content, turns the reported event into a Program, and refreshes the
 * pager pages, seek bar, volume bar and play/pause icon. Button and seek-bar listeners send
 * play/pause, volume, speed, seek and zap commands through their own loaders. In parallel, a
 * Handler loop re-checks every 10 s whether the program changed and is trending, looks up its
 * hashtag and telecast id, and then polls the latest tweets every 5.05 s into an expiring list
 * that is pushed to the pager adapter. onCreate builds the tweet list and adapter, onCreateView
 * fills the ViewHolder, onActivityCreated wires listeners and starts polling, and onDestroyView
 * stops the handlers; mProgram, mContentBoxResponse, mLiveHashTag and mTwitterTelecastId are the
 * state all of these paths share.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.CompanionPagerAdapter;
import com.sollevia.netgem.eetv.adapter.OverflowMenuCompanionAdapter;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.TwitterHelper;
import com.sollevia.netgem.eetv.core.loader.AutoRefreshCurrentContentInfoLoader;
import com.sollevia.netgem.eetv.core.loader.BoxCommandLoader;
import com.sollevia.netgem.eetv.core.loader.GetBestBitsLoader;
import com.sollevia.netgem.eetv.core.loader.GetHashTagChannelsEventsLoader;
import com.sollevia.netgem.eetv.core.loader.GetLastTweetsLoader;
import com.sollevia.netgem.eetv.core.loader.SetPlaySpeedLoader;
import com.sollevia.netgem.eetv.core.loader.SetPositionLoader;
import com.sollevia.netgem.eetv.core.loader.ZapLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.ExpirableItemsList;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.HashTagEvent;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.box.response.ChannelBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;
import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;
import com.sollevia.netgem.eetv.core.network.request.TwitterBestBitsRequest;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.SeekbarMetadata;
import com.sollevia.netgem.eetv.widget.CollapsibleControlsView;
import com.sollevia.netgem.eetv.widget.CustomFontSmartTabLayout;
import com.sollevia.netgem.eetv.widget.CustomSeekbar;
import com.sollevia.netgem.eetv.widget.MyViewAnimator;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.joda.time.Duration;

/**
 * Acts as the program bar's seek-end callback, as the container that shows, hides and navigates
 * the sliding side panels, and as the listener for the phone overflow menu.
 */
public class CompanionScreenFragment extends BaseFragment implements CustomSeekbar.OnSeekEnd,
    SlidersContainer, OverflowMenuCompanionAdapter.OnPhoneMenuCompanionClickListener {

    /**
     * Bundle key for the Box.Actions name that BoxCommandLoader sends; it is shared by the
     * play/pause and volume commands.
     */
    public static final String ARGS_ACTION = "ARGS_ACTION";
    /**
     * Bundle key for the channel zap number read by the zap loader's onCreateLoader.
     */
    public static final String ARG_ZAP = "ARG_ZAP";
    public static final String ARG_RECORDING = "ARG_RECORDING";
    /**
     * Lower and upper bounds, in seconds, passed to ExpirableItemsList in onCreate, together with
     * MAX_NUMBER_OF_TWEETS as its capacity.
     */
    public static final int TWEET_MIN_EXPIRATION_TIME_IN_SECONDS = 5;
    public static final int TWEET_MAX_EXPIRATION_TIME_IN_SECONDS = 100;
    /**
     * Also the batch size requested when the tweet list is empty, and the cap used when choosing
     * mSinceId from a batch.
     */
    public static final int MAX_NUMBER_OF_TWEETS = 20;
    /**
     * Delay between two HANDLER_MSG_TWITTER_TELECAST_ID_REFRESH checks; that message reschedules
     * itself, so the check keeps running until the handler is cleared.
     */
    public static final int REFRESH_TWITTER_CHECK_TRENDING_TIME_IN_MILLIS = 10000;
    /**
     * Delay before the next live-tweet request, scheduled each time a tweet load finishes.
     */
    public static final int REFRESH_TIME_IN_MILLIS = 5050;
    /**
     * What codes for mHandlerTwitter: 0 requests the latest tweets, 1 re-checks the program and
     * its telecast id.
     */
    private static final int HANDLER_MSG_LIVE_TWEETS_REFRESH = 0;
    private static final int HANDLER_MSG_TWITTER_TELECAST_ID_REFRESH = 1;

    private static final String ARG_PROGRAM = "ARG_COMPANION";
    private static final String ARG_PROGRAM_POSITION = "ARG_COMPANION_POSITION";
    private static final String ARGS_SPEED = "ARGS_SPEED";
    private static final String ARGS_TIMESTAMP = "ARGS_TIMESTAMP";

    /**
     * Used with the activity's LoaderManager, not the fragment's, so its id space is separate from
     * the ids below.
     */
    private static final int ZAP_BOX_LOADER_ID = 8;

    /**
     * Ids in the fragment's LoaderManager; restartLoader with the same id replaces the running
     * request, so a new speed, seek or command supersedes the previous one.
     */
    private static final int SEND_COMMAND_LOADER_ID = 0;
    private static final int GET_CURRENT_LOADER_ID = 1;
    private static final int SEND_SPEED_LOADER_ID = 2;
    private static final int SEND_POSITION_LOADER_ID = 3;
    private static final int GET_LAST_TWEETS_LOADER_ID = 4;
    private static final int GET_BEST_BITS_LOADER_ID = 5;
    private static final int GET_TELECAST_LOADER_ID = 6;
    private static final int HAS_BEST_BITS_SUMMARY_LOADER_ID = 7;
    /**
     * Child indices of the switcher ViewAnimator, chosen in the polling callback: content after a
     * parsed program, error after three failed polls.
     */
    private static final int SWITCHER_LOADING = 0;
    private static final int SWITCHER_ERROR = 1;
    private static final int SWITCHER_CONTENT = 2;

    /**
     * Set from the fragment arguments, then replaced by each poll, speed or seek response that
     * carries an event.
     */
    private Program mProgram;
    /**
     * Seek target taken from the arguments; zero means no seek, and it is reset to zero once used.
     */
    private Long mProgramPosition;
    private CompanionPagerAdapter mCompanionPagerAdapter;
    private ViewHolder mViewHolder;
    /**
     * Index into mSpeedList of the box's current speed; refreshUI sets it with indexOf, so it is
     * -1 when the speed is not in the list.
     */
    private int mSpeedSelectedIndex = 0;
    private boolean mDraggingProgramBar = false;
    /**
     * True while a seek request is in flight; refreshUI does nothing until the position loader
     * finishes and clears it.
     */
    private boolean mUpdatingProgramPosition = false;
    /**
     * Program id whose telecast lookup last finished or was skipped; a mismatch with mProgram
     * makes refreshUI restart the Twitter loop and lets the 10 s check run a new lookup.
     */
    private String mLastTelecastProgramId;
    /**
     * Holds at most MAX_NUMBER_OF_TWEETS tweets that expire between the minimum and maximum times
     * set in onCreate.
     */
    private ExpirableItemsList<Tweet> mTweets;
    /**
     * Set when the box leaves live or catchup mode, which clears the tweets; cleared when it
     * returns so the live tweet loop can start again.
     */
    private boolean mIsNeedToReloadTweets = false;
    /**
     * Speeds the box reports as available, refreshed by refreshUI whenever the session type is
     * known.
     */
    private List<Double> mSpeedList = null;
    /**
     * Set when a best-bits load returns items; used to remove the live tweets page when no hashtag
     * is found later.
     */
    private boolean mAreBestBitsRetrieved = false;
    /**
     * True once the live-tweet loop has been started for the current live session, so the 10 s
     * check does not start a second one.
     */
    private boolean mIsLiveTweetManaged = false;
    private final CurrentTrendingProgramsManager mTrendingProgramsManager = CurrentTrendingProgramsManager.getInstance();
    /**
     * Waits for the box to report an event: it reposts itself every 250 ms until the event is
     * present, then builds the side menus and overflow menu; with no box response it stops without
     * reposting.
     */
    private final Runnable mContentCheckerForUpdateMenusAndTwitterInfoWhenProgramIsNull = new Runnable() {
        @Override
        public void run() {
        if (mContentBoxResponse != null) {
            if (mContentBoxResponse.getInfo().getEvent() == null) {
                getHandler().postDelayed(this, 250);
            } else {
                updateContentMenusAndHandleTwitter();
                refreshOverflowMenu();
            }
        }
        }
    };

    /**
     * Returns the program last parsed from the box, which can be null before the first successful
     * poll.
     */
    public Program getProgram() {
        return mProgram;
    }

    /**
     * Sends the volume to the box when a drag starts and when it ends, not on every progress
     * change, to limit the number of commands sent.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            sendCurrentProgress();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            sendCurrentProgress();
        }
    };

    /**
     * Moves one speed step faster unless the index is already the last speed, then sends that
     * speed; the response updates mProgram and the UI.
     */
    View.OnClickListener mOnFfwNext_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        if (mSpeedSelectedIndex < mSpeedList.size() - 1) {
            calculateSpeed(true);
            Bundle args = new Bundle();
            args.putDouble(ARGS_SPEED, mSpeedList.get(mSpeedSelectedIndex));
            getLoaderManager().restartLoader(SEND_SPEED_LOADER_ID, args, mSetSpeedCallbacks);
        }
        }
    };

    /**
     * Leaves the companion screen by finishing the hosting activity.
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        getActivity().finish();
        }
    };

    /**
     * Moves one speed step slower through calculateSpeed and sends the resulting speed to the box.
     */
    private View.OnClickListener mOnFfwPrevious_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        calculateSpeed(false);
        Bundle args = new Bundle();
        args.putDouble(ARGS_SPEED, mSpeedList.get(mSpeedSelectedIndex));
        getLoaderManager().restartLoader(SEND_SPEED_LOADER_ID, args, mSetSpeedCallbacks);
        }
    };

    /**
     * Sends a toggle command; the result is ignored, and the new play state shows up through the
     * next poll's refreshUI.
     */
    private View.OnClickListener mOnPlayPause_Click = new View.OnClickListener() {
        public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString(ARGS_ACTION, Box.Actions.ACTION_PLAY_PAUSE.toString());
        getLoaderManager().restartLoader(SEND_COMMAND_LOADER_ID, args, mBoxCommandCallbacks);
        }
    };

    /**
     * Whether the seek bar's white label has been shown for the current trick-play speed;
     * refreshUI resets it when the speed returns to 1.0.
     */
    private boolean mIsSpeed;

    /**
     * Id of the newest tweet received, passed to the tweets loader so it returns only newer
     * tweets; -1 means no tweet is known yet.
     */
    private long mSinceId;

    /**
     * Telecast id of the hashtag event found for the current program; a hashtag is only kept while
     * this is non-null.
     */
    private String mTwitterTelecastId;

    /**
     * Created without a Looper argument, so messages are handled on the thread that called
     * initAndTriggerTwitterRequests.
     */
    private Handler mHandlerTwitter;

    private Handler.Callback mHandlerCallbackTwitter = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The live-tweet branch keeps polling only through its tweets loader, while the
            // telecast branch always reschedules itself.
            switch (msg.what) {
                case HANDLER_MSG_LIVE_TWEETS_REFRESH:
                    // Placeholder programs never trigger tweet requests.
                    if ((mProgram != null) && !ProgramHelper.isPlaceholderProgram(mProgram)) {
                        VideoSession.Type type = VideoSession.Type.findById(mContentBoxResponse.getType());

                        // Tweets are fetched only when a hashtag is known, the session is LIVE or
                        // CATCHUP and the program is trending; otherwise the list is emptied and
                        // no further refresh is scheduled, which ends this polling loop.
                        if ((mLiveHashTag != null) && (type != null)
                                && ((type == VideoSession.Type.LIVE) || (type == VideoSession.Type.CATCHUP))
                                && CurrentTrendingProgramsManager.getInstance().isTrending(mProgram)) {

                            if (mLiveHashTag != null) {
                                // Set a LIVE tweets page
                                if (!mCompanionPagerAdapter.hasTwitterActivity()) {
                                    mCompanionPagerAdapter.setLiveTweetsHashTag(mLiveHashTag);
                                    mViewHolder.indicator.setViewPager(mViewHolder.companionPager);
                                    mViewHolder.companionPager.setCurrentItem(1, true);
                                }
                            }

                            // The loader's onLoadFinished posts the next refresh 5.05 s later,
                            // which keeps the loop going.
                            getLoaderManager().restartLoader(GET_LAST_TWEETS_LOADER_ID, null,
                                    mGetLastTweetsLoaderCallbacks);
                        } else {
                            updateUIWithNoTweetToDisplayed();
                        }
                    }
                    // Marks the message as handled.
                    return true;

                case HANDLER_MSG_TWITTER_TELECAST_ID_REFRESH:
                    // Get telecast Id when program changes
                    if (mProgram != null) {
                        // The channel supplies the Twitter id needed by the telecast lookup.
                        Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());

                        boolean isBoxResponseAvailable = mContentBoxResponse != null;
                        boolean isTwitterIdAvailable = channel != null && channel.getTwitterId() != null;
                        boolean hasProgramStartEndTime = mProgram.getStartTime() != null && mProgram.getEndTime() != null;
                        // True when no lookup has finished yet or the program differs from the
                        // last one looked up.
                        boolean isParsed = mLastTelecastProgramId == null || !mLastTelecastProgramId.equals(mProgram.getId());
                        boolean shouldReloadTweets = isParsed && !ProgramHelper.isPlaceholderProgram(mProgram);
                        boolean isProgramTrended = CurrentTrendingProgramsManager.getInstance().isTrending(mProgram);
                        // A lookup runs only when every input it needs is present and the program
                        // is new and trending; the old tweets are dropped first so the new program
                        // starts from an empty list.
                        if (isBoxResponseAvailable && isTwitterIdAvailable
                                && hasProgramStartEndTime && shouldReloadTweets
                                && isProgramTrended) {

                            mTweets.clear();
                            mCompanionPagerAdapter.resetTweets();
                            getLoaderManager().restartLoader(GET_TELECAST_LOADER_ID, null,
                                    mGetHashTagTelecastIdCallback);
                        } else if (shouldReloadTweets || !isProgramTrended) {
                            if (mViewHolder.companionPager.getCurrentItem() == 0) {
                            }
                            mLastTelecastProgramId = mProgram.getId();
                            mLiveHashTag = null;
                            mTwitterTelecastId = null;
                            refreshUI();
                            DebugLog.d("NO TWEETS B");
                            updateUIWithNoTweetToDisplayed();
                        }

                        // Type stays null without a box response, which this code treats as
                        // neither live nor catchup.
                        VideoSession.Type type = isBoxResponseAvailable
                                ? VideoSession.Type.findById(mContentBoxResponse.getType()) : null;
                        // Leaving live or catchup clears the tweets once; returning to them resets
                        // mIsLiveTweetManaged so the next block restarts the live tweet loop.
                        if (!mIsNeedToReloadTweets
                                && ((type != VideoSession.Type.LIVE) && (type != VideoSession.Type.CATCHUP))) {
                            // neither live nor catchup mode
                            mIsNeedToReloadTweets = true;
                            mTweets.clear();
                            mCompanionPagerAdapter.resetTweets();
                        } else if (mIsNeedToReloadTweets
                                && ((type == VideoSession.Type.LIVE) || (type == VideoSession.Type.CATCHUP))) {
                            // back to live mode
                            mIsLiveTweetManaged = false;
                            mIsNeedToReloadTweets = false;
                        }

                        // Starts the live tweet loop at most once per live session; example: after
                        // a catchup-to-recording-to-live round trip, mIsLiveTweetManaged is false
                        // again, so one immediate refresh is sent.
                        if ((!mIsLiveTweetManaged) && isBoxResponseAvailable && (mProgram != null)
                                && (mProgram.getStartTime() != null) && (mProgram.getEndTime() != null)
                                && CurrentTrendingProgramsManager.getInstance().isTrending(mProgram)) {
                                // Force a first request to get last tweet
                                mHandlerTwitter.sendEmptyMessage(HANDLER_MSG_LIVE_TWEETS_REFRESH);
                                mIsLiveTweetManaged = true;
                        }
                    }

                    // Reschedules this check every 10 s whether or not mProgram is set; the case
                    // then ends in the default branch and returns false.
                    mHandlerTwitter.sendEmptyMessageDelayed(HANDLER_MSG_TWITTER_TELECAST_ID_REFRESH,
                            REFRESH_TWITTER_CHECK_TRENDING_TIME_IN_MILLIS);
                default:
            }
            return false;
        }

    };

    /**
     * Sends a box command; the response is not inspected.
     */
    private LoaderManager.LoaderCallbacks<Response> mBoxCommandCallbacks = new LoaderManager.LoaderCallbacks<Response>() {
        @Override
        public Loader<Response> onCreateLoader(int id, Bundle args) {
            // Reads the Box.Actions name stored under ARGS_ACTION.
            String action = args.getString(ARGS_ACTION);
            return new BoxCommandLoader(getActivity(), args, action);
        }

        @Override
        public void onLoadFinished(Loader<Response> loader, Response data) {
        }

        @Override
        public void onLoaderReset(Loader<Response> loader) {
        }
    };

    private CurrentContentBoxResponse.Content mContentBoxResponse;
    /**
     * Receives each poll of the box's current content and turns it into mProgram, the error screen
     * or the content screen.
     */
    private final LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mGetCurrentChannelOnSTBCallbacks =
            new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {
        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            // Builds the polling loader with 1000 as its refresh value; each new result calls
            // onLoadFinished again.
            return new AutoRefreshCurrentContentInfoLoader(getActivity(), 1000);
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content data) {
            // Stays true unless a TV event is parsed into a Program.
            boolean error = true;
            if (data != null) {
                mContentBoxResponse = data;
                // When no box is active the failure counter is left unchanged, so the error screen
                // appears only if earlier polls already reached three failures.
                Box activeBox = BoxManager.getInstance().getActiveBox();
                if (activeBox != null) {
                    activeBox.setCurrentContent(mContentBoxResponse);

                    String boxContentType = data.getType();
                    if (boxContentType != null) {
                        ProgramBoxResponse boxEvent = mContentBoxResponse.getInfo().getEvent();
                        ChannelBoxResponse channelBoxResponse = mContentBoxResponse.getChannel();

                        // Only events on a TV channel are shown; other channels count as a failed
                        // poll.
                        if ((boxEvent != null) && (channelBoxResponse != null) && channelBoxResponse.toChannel().isTv()) {
                            Program newProgram = boxEvent.toProgram();
                            if (newProgram != null) {
                                // Example: current program on zap 101 and a new program on zap 101
                                // gives false, so the side panels stay as they are; the same new
                                // program on zap 102 gives true and both panels move to the new
                                // channel.
                                boolean isNewChannel =
                                        !newProgram.equals(mProgram) && (mProgram == null || newProgram.getChannelZap() != mProgram.getChannelZap());

                                if (isNewChannel) {
                                    Channel newChannel = ChannelsManager.INSTANCE.getChannelByZap(newProgram.getChannelZap());
                                    if (newChannel != null) {
                                        updateHighlightedChannel(newChannel);
                                        updateCurrentChannelEpgFragment(newChannel);
                                    }
                                }

                                // Replaces the program before refreshUI so the Twitter restart
                                // check compares against the new id.
                                mProgram = newProgram;
                                refreshUI();
                                error = false;
                                // A parsed program resets the failure count and shows the content
                                // child.
                                mFailedPollingCount = 0;
                                mViewHolder.switcher.setDisplayedChild(SWITCHER_CONTENT);
                            } else {
                                mFailedPollingCount++;
                            }
                        } else {
                            mFailedPollingCount++;
                        }
                    } else {
                        mFailedPollingCount++;
                    }
                }
            }

            // Example: polls that fail, fail, then fail again reach a count of 3, so the pages are
            // cleaned and the error child shown; one success in between resets the count to 0.
            if (error && (mFailedPollingCount >= 3)) {
                mCompanionPagerAdapter.cleanUpScreen(mViewHolder.companionPager,
                                                     mViewHolder.companionPager.getCurrentItem());
                mViewHolder.switcher.setDisplayedChild(SWITCHER_ERROR);
            }

        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
        }
    };

    /**
     * Looks up the hashtag and telecast id for the current program from the channel's Twitter id
     * and the program's start and end times.
     */
    private LoaderManager.LoaderCallbacks<List<HashTagChannelEvents>> mGetHashTagTelecastIdCallback =
            new LoaderManager.LoaderCallbacks<List<HashTagChannelEvents>>() {
        @Override
        public Loader<List<HashTagChannelEvents>> onCreateLoader(int id, Bundle args) {
            // Relies on the telecast check having verified that the channel and its Twitter id
            // exist before restarting this loader.
            Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());
            TwitterEventsRequest twitterEventsRequest =
                    TwitterEventsRequest.create(channel.getTwitterId(), mProgram.getStartTime(),
                                                mProgram.getEndTime());
            return new GetHashTagChannelsEventsLoader(getContext(), twitterEventsRequest);
        }

        @Override
        public void onLoadFinished(Loader<List<HashTagChannelEvents>> loader, List<HashTagChannelEvents> data) {
            // Recorded first, so the next 10 s check treats this program as already looked up
            // whatever the result.
            mLastTelecastProgramId = mProgram.getId();
            mTwitterTelecastId = null;
            if ((data != null) && !data.isEmpty()) {
                // Find the hash tag event for the current program by time
                HashTagEvent hashTagEvent =
                        TwitterHelper.getHashTagEventForProgram(mProgram, data.get(0).getEvents());
                if ((hashTagEvent != null) && (hashTagEvent.getHashTags() != null)
                        && !hashTagEvent.getHashTags().isEmpty()) {
                    // The first hashtag of the matching event is used for the tweet search.
                    mLiveHashTag = hashTagEvent.getHashTags().get(0); // first hashtag
                    mTwitterTelecastId = hashTagEvent.getTelecastId();
                    DebugLog.i("twitter mGetHashTagTelecastIdCallback REQUEST TwitterEventsRequest onLoadFinished hashtag found "
                                       + mLiveHashTag + " " + data);
                } else {
                    DebugLog.w("mGetHashTagTelecastIdCallback REQUEST TwitterEventsRequest onLoadFinished no hashtag with exact starttime and endtime found "+data);
                    // Without an exact time match, a trending program falls back to the times of
                    // its trending event.
                    if (mTrendingProgramsManager.isTrending(mProgram)) {
                        updateTelecastIdAndLiveTweetHashTagByTrendingEvent(data);
                    }
                }
            } else {
                DebugLog.w("twitter mGetHashTagTelecastIdCallback REQUEST TwitterEventsRequest no hashtag found "+data);
            }

            // Update tweets data
            mCompanionPagerAdapter.dispatchTweets(
                    mTweets != null ? mTweets.getItems() : null, mLiveHashTag);

            // Pushes the current event and hashtag to the pages even when the lookup found
            // nothing, so they show the no-hashtag state.
            ProgramBoxResponse boxEvent = mContentBoxResponse.getInfo().getEvent();
            if (boxEvent != null) {
                mCompanionPagerAdapter.dispatchSTBAndTwitterInfoToUI(boxEvent, mLiveHashTag);
            }

            // A hashtag without a telecast id is discarded.
            if (mTwitterTelecastId == null) {
                mLiveHashTag = null;
            }

            if (mLiveHashTag == null) {
                updateUIWithNoTweetToDisplayed();
                DebugLog.w("mGetHashTagTelecastIdCallback RESPONSE NO HASHTAG : mLiveHashTag "
                                   + mLiveHashTag + "  " + mProgram);
            } else {
                DebugLog.i("mGetHashTagTelecastIdCallback RESPONSE : mLiveHashTag "+mLiveHashTag+"  "+mProgram);
            }

            // The immediate refresh is sent only when the live loop is already running; otherwise
            // the 10 s check starts it.
            if (mLiveHashTag != null) {
                VideoSession.Type type = VideoSession.Type.findById(mContentBoxResponse.getType());
                if ((type != null) && ((type == VideoSession.Type.LIVE) || (type == VideoSession.Type.CATCHUP))
                        && mIsLiveTweetManaged && mTrendingProgramsManager.isTrending(mProgram)) {

                    // Force a first request to get twitter info
                    mHandlerTwitter.sendEmptyMessage(HANDLER_MSG_LIVE_TWEETS_REFRESH);
                }
            } else if (mAreBestBitsRetrieved) {
                mCompanionPagerAdapter.clearLiveTweetsHashTag();
                mViewHolder.indicator.setViewPager(mViewHolder.companionPager);
                mAreBestBitsRetrieved = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<List<HashTagChannelEvents>> loader) {
        }
    };

    /**
     * Loads highlight events for the current telecast on the program's channel.
     */
    private LoaderManager.LoaderCallbacks<List<BestBitEvent>> mGetBestBitsCallback =
            new LoaderManager.LoaderCallbacks<List<BestBitEvent>>() {
        @Override
        public Loader<List<BestBitEvent>> onCreateLoader(int id, Bundle args) {
            TwitterBestBitsRequest tweetsRequest = null;
            Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());

            // The request needs both a telecast id and the channel's Twitter id; without them no
            // loader is created.
            if ((mTwitterTelecastId != null)
                    && (channel != null) && (channel.getTwitterId() != null)) {
                tweetsRequest = TwitterBestBitsRequest.create(mTwitterTelecastId, channel.getTwitterId());

                return new GetBestBitsLoader(getContext(), tweetsRequest);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<List<BestBitEvent>> loader, List<BestBitEvent> data) {
            // If best bits were returned
            if ((data != null) && !data.isEmpty()) {
                mAreBestBitsRetrieved = true;
                // The best-bits page is added only when the adapter has no Twitter activity page,
                // using the box event's start and end times as its range.
                if ((mProgram != null)
                        && !mCompanionPagerAdapter.hasTwitterActivity()) {
                    // Show the best bits page when no Twitter activity page is set
                    mCompanionPagerAdapter.setBestBits(new Pair<>(
                                mContentBoxResponse.getInfo().getEvent().getStartTime(),
                                mContentBoxResponse.getInfo().getEvent().getEndTime()),
                            data);
                    // Re-binding the indicator lets the tabs reflect the added page before the
                    // pager moves to it.
                    mViewHolder.indicator.setViewPager(mViewHolder.companionPager);
                    mViewHolder.companionPager.setCurrentItem(1, true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<BestBitEvent>> loader) {
        }
    };

    /**
     * Consecutive polls that did not yield a TV program; the polling callback resets it on
     * success.
     */
    private int mFailedPollingCount;

    /**
     * Applies a new play speed; the box's reply replaces the current content and program and
     * refreshes the UI.
     */
    private final LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mSetSpeedCallbacks = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {
        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            double speed = args.getDouble(ARGS_SPEED);
            return new SetPlaySpeedLoader(getActivity(), speed);
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content data) {
            if (data != null) {
                mContentBoxResponse = data;
                String boxContentType = data.getType();
                if (boxContentType != null) {
                    ProgramBoxResponse boxEvent = mContentBoxResponse.getInfo().getEvent();
                    if (boxEvent != null) {
                        mProgram = boxEvent.toProgram();
                        refreshUI();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
        }
    };
    /**
     * Seeks the box to a timestamp and applies the content returned with the reply.
     */
    private LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mSetPositionCallbacks = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {
        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            long timestamp = args.getLong(ARGS_TIMESTAMP);
            return new SetPositionLoader(getActivity(), timestamp);
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content data) {
            if (data != null) {
                mContentBoxResponse = data;
                String boxContentType = data.getType();
                if (boxContentType != null) {
                    ProgramBoxResponse boxEvent = mContentBoxResponse.getInfo().getEvent();
                    if (boxEvent != null) {
                        mProgram = boxEvent.toProgram();
                        // Cleared before refreshUI, which would otherwise return early.
                        mUpdatingProgramPosition = false;
                        refreshUI();
                    }
                }
            }
            // Cleared on every outcome, including a null reply or a missing event, so polling
            // updates resume.
            mUpdatingProgramPosition = false;
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
        }
    };

    /**
     * Program id that the tweets in mTweets belong to; "-9999" when the program has no id.
     */
    String mLastKnownProgramIDOfCurrentTweets = null;
    private LoaderManager.LoaderCallbacks<List<Tweet>> mGetLastTweetsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Tweet>>() {
        @Override
        public Loader<List<Tweet>> onCreateLoader(int id, Bundle args) {
            // Request a full batch when the list is empty, otherwise only the latest tweet
            int maxResults = 1;
            if (mTweets.isEmpty()) {
                maxResults =
                        MAX_NUMBER_OF_TWEETS;
            }
            // Logs the hashtag and count of each request.
            DebugLog.i("twitter mGetLastTweetsLoaderCallbacks LIVE TWEET REQUEST  for mLiveHashTag "+mLiveHashTag+" number : " + String.valueOf(maxResults));
            // A program change drops the since id so the new hashtag's search is not limited to
            // tweets newer than the old program's.
            if ((mLastKnownProgramIDOfCurrentTweets != null) && !mLastKnownProgramIDOfCurrentTweets.equals(mProgram.getId())) {
                mSinceId = -1;
            }
            // Searches recent English tweets for the live hashtag, newer than mSinceId.
            return new GetLastTweetsLoader(getActivity(), mLiveHashTag, Locale.ENGLISH.getLanguage(),
                                           SearchTimeline.ResultType.RECENT, maxResults, mSinceId);
        }

        @Override
        public void onLoadFinished(Loader<List<Tweet>> loader, List<Tweet> data) {
            // The list is updated before the next request is scheduled, so onCreateLoader sees
            // whether it is still empty.
            updateTweetsDataAndViews(data);

            mHandlerTwitter.sendEmptyMessageDelayed(HANDLER_MSG_LIVE_TWEETS_REFRESH,
                                                    REFRESH_TIME_IN_MILLIS);
        }

        @Override
        public void onLoaderReset(Loader<List<Tweet>> loader) {
        }
    };
    /**
     * Asks the box to switch to a channel zap; the result is ignored.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mZapLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            int zap = args.getInt(ARG_ZAP);
            return new ZapLoader(getContext(), zap);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean code) {
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };
    /**
     * Hashtag searched for live tweets; null when the current program has none.
     */
    private String mLiveHashTag;

    /**
     * Without a position, onCreate reads 0 for ARG_PROGRAM_POSITION, which means no seek.
     */
    public static CompanionScreenFragment newInstance(Program program) {
        CompanionScreenFragment fragment = new CompanionScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position is the timestamp that onActivityCreated seeks to once the views are ready.
     */
    public static CompanionScreenFragment newInstance(Program program, Long programPosition) {
        CompanionScreenFragment fragment = new CompanionScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        args.putLong(ARG_PROGRAM_POSITION, programPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The program may be null; onActivityCreated then waits for the box to report an event.
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        mProgramPosition = getArguments().getLong(ARG_PROGRAM_POSITION);
        mLastTelecastProgramId = null;
        // Create expirable twitter page
        mTweets = new ExpirableItemsList<>(MAX_NUMBER_OF_TWEETS, TWEET_MIN_EXPIRATION_TIME_IN_SECONDS,
                                           TWEET_MAX_EXPIRATION_TIME_IN_SECONDS);
        // No since id yet, so the first tweet request returns the newest tweets.
        mSinceId = -1;
        // A trending program makes the adapter start with a Twitter activity page.
        boolean isTwitterActivity =
                CurrentTrendingProgramsManager.getInstance().isTrending(mProgram);
        mIsSpeed = false;
        mCompanionPagerAdapter = new CompanionPagerAdapter(getFragmentManager(), isTwitterActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the views in a ViewHolder so the callbacks can reach them; it is nulled in
        // onDestroyView.
        View v = inflater.inflate(R.layout.companion_screen_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.companionPager = v.findViewById(R.id.companion_pager);
        mViewHolder.indicator = v.findViewById(R.id.indicator);
        mViewHolder.switcher = v.findViewById(R.id.companion_error_switcher);
        ((MyViewAnimator) mViewHolder.switcher).setInterceptTouchEventListener(mOnTouchListener);
        mViewHolder.back = v.findViewById(R.id.back);
        mViewHolder.ffw_previous_btn = v.findViewById(R.id.companion_ffw_previous_btn);
        mViewHolder.ffw_next_btn = v.findViewById(R.id.companion_ffw_next_btn);
        mViewHolder.play_pause_btn = v.findViewById(R.id.companion_play_pause_btn);
        mViewHolder.program_bar = v.findViewById(R.id.program_bar);
        mViewHolder.volume_bar = v.findViewById(R.id.volume_bar);
        mViewHolder.controlView = v.findViewById(R.id.collapsible_controls);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.back.setOnClickListener(mOnBackClickListener);
        // Phones start with the playback controls collapsed; tablets keep them open.
        if (!AppManager.getInstance().isTablet()) {
            mViewHolder.controlView.collapse();
        }
        mViewHolder.companionPager.setAdapter(mCompanionPagerAdapter);
        // Opens on page 1 when the adapter has a Twitter page, otherwise on page 0.
        mViewHolder.companionPager.setCurrentItem(mCompanionPagerAdapter.hasTwitterActivity() ? 1 : 0);
        mViewHolder.switcher.setOnClickListener(mOnClickOutsideSlidingLayersListener);
        mViewHolder.indicator.setFontPath(getString(R.string.font_nobblee_regular));
        mViewHolder.indicator.setViewPager(mViewHolder.companionPager);
        mViewHolder.ffw_next_btn.setOnClickListener(mOnFfwNext_Click);
        mViewHolder.ffw_previous_btn.setOnClickListener(mOnFfwPrevious_Click);
        mViewHolder.play_pause_btn.setOnClickListener(mOnPlayPause_Click);
        mViewHolder.program_bar.setCompanionScreen(true);
        mViewHolder.program_bar.setSeekbarEndListener(this);
        mViewHolder.volume_bar.setOnSeekBarChangeListener(mOnSeekListener);
        //Get data from the box
        getLoaderManager().restartLoader(GET_CURRENT_LOADER_ID, null, mGetCurrentChannelOnSTBCallbacks);

        // Seeds the content from the box's cached state so the menus and Twitter loop have data
        // before the first poll returns.
        mContentBoxResponse = (BoxManager.getInstance().getActiveBox() != null
                ? BoxManager.getInstance().getActiveBox().getCurrentContent() : null);

        // With a known program the side menus and Twitter loop start now; otherwise the checker
        // runnable waits for the box to report an event.
        if (mProgram != null) {
            updateContentMenusAndHandleTwitter();
            refreshOverflowMenu();
            // Seek to the requested position, if any
            if (mProgramPosition.longValue() != 0) {
                // The position is zeroed after seeking so a later onActivityCreated on this
                // instance does not seek again.
                seekTo(mProgramPosition.longValue());
                mProgramPosition = 0L;
            }
        }
        else {
            getHandler().post(mContentCheckerForUpdateMenusAndTwitterInfoWhenProgramIsNull);
        }
    }

    /**
     * Replaces the right-hand menu with the companion overflow menu on phones; on tablets the
     * transaction is committed empty.
     */
    private void refreshOverflowMenu() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (!AppManager.getInstance().isTablet()) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance(this, true),
                       OverflowMenuFragment.TAG);
        }
        ft.commit();
    }

    /**
     * Puts a channel list and a current-channel EPG panel for the program's channel into the side
     * containers, then restarts the Twitter loop in every case.
     */
    private void updateContentMenusAndHandleTwitter() {
        if (mProgram != null) {
            Channel chan = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());
            // An unknown channel leaves the existing side panels unchanged.
            if (chan != null) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.channels_list_fragment_wrapper, ChannelsListFragment
                                        .newInstance(this, chan),
                                "ChannelsListFragment")
                        .replace(R.id.current_channel_epg_fragment_wrapper,
                                CurrentChannelEpgFragment.newInstance(this, chan),
                                "CurrentChannelEpgFragment")
                        .commit();
            }
        } else {
            getHandler().post(mContentCheckerForUpdateMenusAndTwitterInfoWhenProgramIsNull);

        }

        initAndTriggerTwitterRequests();
    }

    /**
     * Clearing first means the telecast check and live-tweet messages of an earlier loop do not
     * keep running alongside the new one.
     */
    private void initAndTriggerTwitterRequests() {
        clearTwitterHandlers();
        mHandlerTwitter = new Handler(mHandlerCallbackTwitter);
        mHandlerTwitter.sendEmptyMessage(HANDLER_MSG_TWITTER_TELECAST_ID_REFRESH);
    }

    /**
     * Removes every pending message and callback from the Twitter handler.
     */
    private void clearTwitterHandlers() {
        if (mHandlerTwitter != null) {
            mHandlerTwitter.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A target after the current time switches the box to live through the ButtonsFragment of a
     * CompanionMainFragment; an earlier target becomes a seek request.
     */
    @Override
    public void seekEnded(long datetime) {
        mUpdatingProgramPosition = true;
        mDraggingProgramBar = false;
        // Example: dragging the bar to a point 5 minutes ahead of the clock goes live instead of
        // seeking.
        if (new Date(datetime).after(new Date())) {
            if ((getFragmentManager() != null) && (getFragmentManager().getFragments() != null)) {
                for (Fragment f : getFragmentManager().getFragments()) {
                    if (f instanceof CompanionMainFragment) {
                        ButtonsFragment bf = ((CompanionMainFragment) f).getButtonsFragment();
                        if (bf != null) {
                            // No seek reply will arrive on this path, so the flag is cleared here
                            // to let refreshUI run.
                            mUpdatingProgramPosition = false;
                            bf.switchToLive();
                        }
                    }
                }
            }
        } else {
            seekTo(datetime);
        }
    }

    /**
     * Sends the timestamp to the box; mSetPositionCallbacks applies the reply.
     */
    public void seekTo(long datetime) {
        Bundle args = new Bundle();
        args.putLong(ARGS_TIMESTAMP, datetime);
        getLoaderManager().restartLoader(SEND_POSITION_LOADER_ID, args, mSetPositionCallbacks);
    }

    /**
     * Sends the volume bar's progress as the command value under "ARGS_REMOTE_REQUEST".
     */
    private void sendCurrentProgress() {
        Bundle args = new Bundle();
        args.putString(ARGS_ACTION, Box.Actions.ACTION_VOLUME.toString());
        args.putInt("ARGS_REMOTE_REQUEST", mViewHolder.volume_bar.getProgress());
        getLoaderManager().restartLoader(SEND_COMMAND_LOADER_ID, args, mBoxCommandCallbacks);
    }

    /**
     * Moves mSpeedSelectedIndex one step; from a speed strictly between -1 and 1 it moves by one
     * entry, otherwise it skips entries whose absolute value is at most 1. Example with speeds
     * [-8, -2, 0, 0.5, 1, 2, 8]: forward from -2 (index 1) passes 0, 0.5 and 1 to land on 2 (index
     * 5); forward from 0.5 goes to 1; backward from 2 lands on -2.
     */
    private void calculateSpeed(boolean forward) {
        double val = mSpeedList.get(mSpeedSelectedIndex);
        if (forward) {
            int maxsize = mSpeedList.size();
            if (val > -1 && val < 1) {
                mSpeedSelectedIndex++;
            }else{
                do {
                    mSpeedSelectedIndex++;
                    // Clamps to the last entry when no faster speed is found.
                    if (mSpeedSelectedIndex >= maxsize) {
                        mSpeedSelectedIndex = maxsize - 1;
                        break;
                    }
                } while (mSpeedSelectedIndex < maxsize && Math.abs(mSpeedList.get(mSpeedSelectedIndex)) <= 1);
            }

        } else {
            if (val > -1 && val < 1) {
                mSpeedSelectedIndex--;
            }else {
                do {
                    mSpeedSelectedIndex--;
                    // Clamps to the first entry when no slower speed is found; the loop also stops
                    // on index 0.
                    if (mSpeedSelectedIndex < 0) {
                        mSpeedSelectedIndex = 0;
                        break;
                    }
                } while (mSpeedSelectedIndex > 0 && Math.abs(mSpeedList.get(mSpeedSelectedIndex)) <= 1);
            }

        }
    }

    /**
     * Copies the box's current content into the pages, volume bar, speed state, play/pause icon
     * and seek bar, and restarts the Twitter loop when the program changed.
     */
    private void refreshUI() {
        // Skipped while a seek is in flight, so a stale poll does not move the seek bar back
        // before the box's reply arrives.
        if (!mUpdatingProgramPosition && (mContentBoxResponse != null)) {
            if ((mCompanionPagerAdapter != null) && isAdded()) {
                mCompanionPagerAdapter.dispatchSTBAndTwitterInfoToUI(
                                            mContentBoxResponse.getInfo().getEvent(),
                                            mLiveHashTag);
            }

            CurrentContentBoxResponse.Content data = mContentBoxResponse;
            ProgramBoxResponse event = mContentBoxResponse.getInfo().getEvent();
            mViewHolder.volume_bar.setProgress(mContentBoxResponse.getInfo().getVolume());
            VideoSession.Type type = VideoSession.Type.findById(mContentBoxResponse.getType());

            if (type != null) {
                CurrentContentBoxResponse.Info info = mContentBoxResponse.getInfo();
                mSpeedList = info.getSpeedList();
                mSpeedSelectedIndex = mSpeedList.indexOf(info.getSpeed());
                // At normal speed the pause icon is shown; any other speed, including 0, shows the
                // play icon.
                if (info.getSpeed() == 1.0) {
                    mViewHolder.play_pause_btn.setImageResource(R.drawable.icon_pause_big);
                    mIsSpeed = false;
                } else {
                    // The white label is shown once when a trick-play speed starts; mIsSpeed keeps
                    // later polls at the same speed from showing it again.
                    if (info.getSpeed() != 0.0 && !mIsSpeed) {
                        mIsSpeed = true;
                        mViewHolder.program_bar.showWhiteLabel(true);
                    }
                    mViewHolder.play_pause_btn.setImageResource(R.drawable.icon_play_big);
                }
                long start;
                long end;
                // Live and timeshift use the event's times; other session types use the info's
                // start and end divided by 1000, which start * 1000 below turns back into the
                // position's scale.
                if ((type == VideoSession.Type.LIVE) || (type == VideoSession.Type.TIMESHIFT)) {
                    start = event.getStartTime();
                    end = event.getEndTime();
                } else if (type == VideoSession.Type.ONGOING_RECORD) {
                    end = info.getEnd() / 1000;
                    start = info.getStart() / 1000;
                } else {
                    start = info.getStart() / 1000;
                    end = info.getEnd() / 1000;
                }

                // The seek bar is updated only when disabled segments are reported, and only the
                // first segment is passed on.
                if (data.getInfo().getDisabledSegments() != null) {
                    Duration status;
                    // Example: with no reported position and start 1000, the position falls back
                    // to 1000 * 1000.
                    status = new Duration(
                            data.getInfo().getPosition() != null ? Long.parseLong(data.getInfo().getPosition()) : start * 1000
                    );

                    SeekbarMetadata metadata = new SeekbarMetadata(event.getDuration(), mContentBoxResponse.getTimestamp(),
                            start, end, data.getInfo().getDisabledSegments().get(0).toDisabledSegment(), type,
                            data.getInfo().getPosition() != null ? data.getInfo().getPosition() : "" + start * 1000,
                            true, status);

                    mViewHolder.program_bar.setMetadata(metadata, true, false, type == VideoSession.Type.STARTOVER, true, false);
                }
            }

            // A program id that differs from the last lookup restarts the Twitter loop so the new
            // program is checked at once rather than on the next 10 s tick.
            boolean needToUpdateCompanion = (mLastTelecastProgramId == null) || !mLastTelecastProgramId.equals(mProgram.getId());
            if (needToUpdateCompanion) {
                initAndTriggerTwitterRequests();
            }

        }
    }

    /**
     * On the last page back leaves the screen; elsewhere a Twitter page may consume it, otherwise
     * the pager jumps to the last page.
     */
    public void onBack() {
        if (mViewHolder.companionPager.getCurrentItem() == mCompanionPagerAdapter.getCount() - 1) {
            getActivity().finish();
        } else {
            TwitterCompanionFragment twitterCompanionFragment = getCurrentFragmentIfTwitterCompanionOrNull();
            if (twitterCompanionFragment != null && twitterCompanionFragment.willHandleBackButton()) {
                twitterCompanionFragment.handleBackButton();
            } else {
                mViewHolder.companionPager.setCurrentItem(mCompanionPagerAdapter.getCount() - 1);
            }
        }
    }

    /**
     * Returns the adapter's current page only when it is a TwitterCompanionFragment; any exception
     * is logged and gives null.
     */
    private TwitterCompanionFragment getCurrentFragmentIfTwitterCompanionOrNull() {
        try {
            CompanionPagerAdapter adapter = (CompanionPagerAdapter) mViewHolder.companionPager.getAdapter();
            AbstractCompanionScreenFragment currentFragment = adapter.getCurrentFragment();
            if (currentFragment instanceof TwitterCompanionFragment) {
                return (TwitterCompanionFragment) currentFragment;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Empties the tweet list and pushes the empty list to the pages.
     */
    private void updateUIWithNoTweetToDisplayed() {
        mTweets.clear();
        updateTweetsDataAndViews(null);
    }

    /**
     * Fallback lookup that matches events by the trending event's exact start and end times; the
     * loop does not stop at a match, so the last matching event with hashtags wins.
     */
    private void updateTelecastIdAndLiveTweetHashTagByTrendingEvent(List<HashTagChannelEvents> data) {
        TrendingEvent trendingEvent = mTrendingProgramsManager.getTrendingEventForProgram(mProgram);
        if (trendingEvent != null) {
            DebugLog.i("twitter mGetHashTagTelecastIdCallback onLoadFinished search by TrendingEvent starttime/endtime "+trendingEvent+"  "+mProgram);
            // No exact program time match: look for the event matching the trending event times
            HashTagChannelEvents hashTagChannelEvents = data.get(0);
            List<HashTagEvent> events = hashTagChannelEvents.getEvents();
            for (int i = 0; i < events.size(); i++) {
                HashTagEvent event = events.get(i);
                boolean sameStartTime = event.getStartTime().equals(trendingEvent.getStartTime());
                boolean sameEndTime = event.getEndTime().equals(trendingEvent.getEndTime());
                // Check if it's the right program
                if (sameStartTime && sameEndTime) {
                    if ((event.getHashTags() != null) && !event.getHashTags().isEmpty()) {
                        mLiveHashTag = event.getHashTags().get(0); // first hashtag
                        mTwitterTelecastId = event.getTelecastId();
                    }
                }
            }
        }
    }

    /**
     * Merges a tweet response into mTweets, updates mSinceId and pushes the list to the pages.
     */
    private void updateTweetsDataAndViews(List<Tweet> data) {
        if ((data != null) && !data.isEmpty()) {
            // Tweets from a previous program are dropped before new ones are added.
            if (mLastKnownProgramIDOfCurrentTweets != null && !mLastKnownProgramIDOfCurrentTweets.equals(mProgram.getId())) {
                mTweets.clear();
            }

            if (mTweets.isEmpty()) {
                mTweets.addItems(data);
                // A batch fills an empty list and the since id comes from its last tweet, capped
                // at the 20th; example: 5 tweets use index 4, 25 tweets use index 19.
                mSinceId = data.get(data.size() > MAX_NUMBER_OF_TWEETS
                                      ? MAX_NUMBER_OF_TWEETS - 1
                                      : data.size() - 1).getId();
            } else {
                // With a non-empty list only one tweet was requested, so only the first is added.
                Tweet tweet = data.get(0);
                mTweets.addItem(tweet);
                mSinceId = tweet.getId();
            }
        } else {
            DebugLog.w("mGetLastTweetsLoaderCallbacks RESPONSE no tweet found List<Tweet> "+data);
            // An empty response clears the list after a program change; otherwise it only drops
            // tweets whose time ran out.
            if (mLastKnownProgramIDOfCurrentTweets != null && !mLastKnownProgramIDOfCurrentTweets.equals(mProgram.getId())) {
                mTweets.clear();
            } else {
                mTweets.removeExpiredItems();
            }
        }
        // Records the program these tweets belong to, so the next response can detect a program
        // change.
        mLastKnownProgramIDOfCurrentTweets = (mProgram.getId() != null) ? mProgram.getId() : "-9999";
        mCompanionPagerAdapter.dispatchTweets(mTweets.getItems(), mLiveHashTag);
    }

    /**
     * Stops the posted content checker and the Twitter loop once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getHandler().removeCallbacksAndMessages(null);
        mViewHolder = null;
        clearTwitterHandlers();
        mHandlerTwitter = null;
    }

    /**
     * Shows or hides every sliding panel except the one whose fragment id equals fragmentRes.
     */
    @Override
    public void displaySlidersExcept(int fragmentRes, boolean show) {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment frag : fragments) {
                if (frag instanceof SlidingLayerFragment) {
                    SlidingLayerFragment f = (SlidingLayerFragment) frag;
                    if (frag.getId() != fragmentRes) {
                        if (show) {
                            f.showLayer();
                        } else {
                            f.hideLayer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Zaps the box only when a live program is known for the chosen channel, then points the EPG
     * panel at that channel either way.
     */
    @Override
    public void onSelectedChannelChange(Channel newSelectedChannel) {
        Program program = ProgramHelper.getLiveProgramForGivenChannel(newSelectedChannel.getZap());

        if (program != null) {
            Bundle args = new Bundle();
            args.putInt(ARG_ZAP, newSelectedChannel.getZap());
            getActivity().getSupportLoaderManager().restartLoader(ZAP_BOX_LOADER_ID, args, mZapLoaderCallbacks);
        }
        updateCurrentChannelEpgFragment(newSelectedChannel);
    }

    /**
     * Updates the EPG panel in place when it holds a CurrentChannelEpgFragment.
     */
    private void updateCurrentChannelEpgFragment(Channel newSelectedChannel) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.current_channel_epg_fragment_wrapper);
        if (fragment != null && fragment instanceof CurrentChannelEpgFragment) {
            ((CurrentChannelEpgFragment) fragment).updateSelectedChannel(newSelectedChannel);
        }
    }

    /**
     * Moves the channel list's selection to the given channel.
     */
    private void updateHighlightedChannel(Channel channel) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.channels_list_fragment_wrapper);
        if (fragment != null && fragment instanceof ChannelsListFragment) {
            ((ChannelsListFragment) fragment).updateSelectedChannel(channel);
        }
    }

    /**
     * Touches reaching the switcher close any open side panel.
     */
    private MyViewAnimator.InterceptTouchEventListener mOnTouchListener = new MyViewAnimator.InterceptTouchEventListener() {
        @Override
        public void onMyViewPagerTouchEvent() {
            openCloseRightLeftPannels();
        }
    };

    private View.OnClickListener mOnClickOutsideSlidingLayersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCloseRightLeftPannels();
        }
    };

    /**
     * Closes each side panel that is open, found by the tags set in
     * updateContentMenusAndHandleTwitter.
     */
    private void openCloseRightLeftPannels() {
        Fragment leftFragment = getFragmentManager().findFragmentByTag("CurrentChannelEpgFragment");
        Fragment rightFragment = getFragmentManager().findFragmentByTag("ChannelsListFragment");
        if (leftFragment != null && ((SlidingLayerFragment) leftFragment).isLayerOpened()) {
            ((SlidingLayerFragment) leftFragment).closeLayer();
        }
        if (rightFragment != null && ((SlidingLayerFragment) rightFragment).isLayerOpened()) {
            ((SlidingLayerFragment) rightFragment).closeLayer();
        }
    }

    /**
     * Page navigation from the panels applies only on phones.
     */
    @Override
    public void navigateToPosition(int fragmentRes) {
        if (!AppManager.getInstance().isTablet()) {
            mViewHolder.companionPager.setCurrentItem(fragmentRes);
        }
    }

    /**
     * View references looked up once in onCreateView.
     */
    private static class ViewHolder {
        ViewPager companionPager;
        CustomFontSmartTabLayout indicator;

        ViewAnimator switcher;

        View back;
        ImageButton play_pause_btn;
        ImageButton ffw_previous_btn;
        ImageButton ffw_next_btn;

        CustomSeekbar program_bar;
        SeekBar volume_bar;

        CollapsibleControlsView controlView;
    }

    /**
     * Gives the host access to the collapsible controls; only valid while the view exists.
     */
    public CollapsibleControlsView getCollapsibleControlsView() {
        return mViewHolder.controlView;
    }
}
