/*
 * Shows a horizontally scrolling, snapping list of live tweets for a hashtag and switches between
 * loading, empty and content views. The adapter is created in onCreate and outlives the views,
 * which live in a ViewHolder from onCreateView until onDestroyView. The owner pushes data through
 * refreshUI and resetTweets. The adapter reports pause mode and zoom taps back here, and zoom taps
 * are forwarded on the EventBus as a TweetZoomEvent. Back handling scrolls to the first tweet when
 * the list is not already there.
 */
package com.sollevia.netgem.eetv.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.LiveTweetsAdapter;
import com.sollevia.netgem.eetv.event.TweetZoomEvent;
import com.sollevia.netgem.eetv.listener.TweetZoomListener;
import com.sollevia.netgem.eetv.util.ViewUtils;
import com.sollevia.netgem.eetv.widget.CollapsibleControlsView;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TwitterCompanionFragment extends AbstractCompanionScreenFragment implements LiveTweetsAdapter.OnPauseModeChangeListener, TweetZoomListener {

    private ViewHolder mViewHolder;

    private LiveTweetsAdapter mAdapter;

    public static final String ARG_HASH_TAG = "ARG_HASH_TAG";

    /**
     * Child indexes passed to the switcher ViewAnimator's setDisplayedChild.
     */
    public static final int VIEW_LOADING = 0;
    public static final int VIEW_EMPTY = 1;
    public static final int VIEW_CONTENT = 2;

    public static TwitterCompanionFragment newInstance() {
        return new TwitterCompanionFragment();
    }

    /**
     * The hashtag travels in the arguments and is shown, with the icon, in onActivityCreated; the
     * no-argument factory leaves the icon invisible.
     */
    public static TwitterCompanionFragment newInstance(String hashTag) {
        TwitterCompanionFragment twitterCompanionFragment = new TwitterCompanionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HASH_TAG, hashTag);
        twitterCompanionFragment.setArguments(args);
        return twitterCompanionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Point screenSize = ViewUtils.getScreenSize(getActivity());
        // The screen width in pixels is handed to the adapter. The adapter is built here, not with
        // the view, so its items survive view recreation.
        mAdapter = new LiveTweetsAdapter(screenSize.x);
        mAdapter.setOnPauseModeChangeListener(this);
        mAdapter.setZoomListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.twitter_companion_layout, container, false);
        mViewHolder = new ViewHolder();

        mViewHolder.twitterIcon = (ImageView) v.findViewById(R.id.twitter_icon);
        mViewHolder.hashTag = (TextView) v.findViewById(R.id.hash_tag);
        mViewHolder.pausedFeed = v.findViewById(R.id.paused_feed);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.tweets =  (RecyclerView) v.findViewById(R.id.tweets);
        mViewHolder.leavePause = v.findViewById(R.id.leave_pause);
        mViewHolder.mControlsView = (CollapsibleControlsView)v.findViewById(R.id.collapsible_controls);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The third argument, reverseLayout=true, lays the horizontal list out from the end edge,
        // so position 0 is the item at that end.
        mViewHolder.layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        mViewHolder.tweets.setLayoutManager(mViewHolder.layoutManager);
        mViewHolder.tweets.setAdapter(mAdapter);

        final Bundle arguments = getArguments();
        if(arguments != null) {
            mViewHolder.hashTag.setText(arguments.getString(ARG_HASH_TAG));
            mViewHolder.twitterIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.twitterIcon.setVisibility(View.INVISIBLE);
        }
        // LinearSnapHelper settles the item nearest the center after a fling.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mViewHolder.tweets);

        // The loading child stays visible until refreshUI picks empty or content.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        mViewHolder.leavePause.setOnClickListener(mOnLeavePauseClickListener);
    }

    /**
     * Needs onCreate to have run, since mAdapter is used without a null check.
     */
    public void resetTweets() {
        mAdapter.resetTweets();
    }

    /**
     * The mAdapter check covers only the switcher and items; the hashtag block and
     * notifyDataSetChanged run regardless, so this must be called while the view exists. Both a
     * null list and an empty list select VIEW_EMPTY.
     */
    public void refreshUI(final List<Tweet> tweets, final String liveTweetsHashTag) {
        if(mAdapter != null) {
            mViewHolder.switcher.setDisplayedChild(tweets != null && !tweets.isEmpty() ? VIEW_CONTENT : VIEW_EMPTY);
            mAdapter.setItems(tweets);
        }

        // A null hashtag clears the text and hides the icon rather than keeping the previous one.
        if (liveTweetsHashTag != null) {
            mViewHolder.hashTag.setText(liveTweetsHashTag);
            mViewHolder.twitterIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.hashTag.setText("");
            mViewHolder.twitterIcon.setVisibility(View.INVISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that callbacks arriving after view destruction, such as onPauseModeChange and
        // willHandleBackButton, see null and skip their work.
        mViewHolder = null;
        super.onDestroyView();
    }

    @Override
    public int getTitle() {
        return R.string.live_tweets_title;
    }

    private View.OnClickListener mOnLeavePauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mAdapter != null) {
                // The adapter then reports the change through onPauseModeChange, which hides the
                // banner and the button.
                mAdapter.resetPauseMode();
            }
        }
    };
    
    @Override
    public void onPauseModeChange(boolean isInPauseMode) {
        if(mViewHolder != null) {
            // The paused banner and the leave-pause button are always shown or hidden together.
            mViewHolder.pausedFeed.setVisibility(isInPauseMode ? View.VISIBLE : View.GONE);
            mViewHolder.leavePause.setVisibility(isInPauseMode ? View.VISIBLE : View.GONE);
        }
    }

    private static class ViewHolder {
        public ImageView twitterIcon;
        private TextView hashTag;
        private View leavePause;
        private View pausedFeed;
        private ViewAnimator switcher;
        private RecyclerView tweets;
        private CollapsibleControlsView mControlsView;
        public LinearLayoutManager layoutManager;
    }

    @Override
    public void onZoomClicked(List<Tweet> tweets, int position) {
        // Posted to the default bus, so whichever subscriber handles TweetZoomEvent opens the zoom
        // with the whole list and the tapped index.
        EventBus.getDefault().post(new TweetZoomEvent(tweets,position));
    }

    /**
     * True only when the first fully visible item is past position 0.
     * findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is fully
     * visible, which also yields false.
     */
    public boolean willHandleBackButton() {
        return mViewHolder != null
                && mViewHolder.layoutManager != null
                && mViewHolder.layoutManager.findFirstCompletelyVisibleItemPosition() > 0;
    }

    /**
     * Uses mViewHolder without a null check, so call it only after willHandleBackButton returned
     * true.
     */
    public void handleBackButton() {
        mViewHolder.tweets.smoothScrollToPosition(0);
    }
}
