/*
 * Displays a list of at most 20 tweets and merges each new list into it incrementally, unless the
 * user has paused it. setItems stores the latest list. When not paused, refreshDisplayedItems
 * inserts the new tweets at the front of mCurrentTweets and trims the oldest from the end, using
 * range notifications. Releasing a touch on a tweet enters pause mode and focuses that row.
 * Tapping the outer container leaves pause mode. Lists that arrive while paused are stored but
 * only shown by a later setItems call made when not paused. Focus is tracked by
 * mFocusedItemPosition and cleared through PAYLOAD_UNFOCUS_ITEM partial rebinds.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.listener.TweetZoomListener;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.InterceptorRelativeLayout;
import com.sollevia.netgem.eetv.widget.MySpanClickHandler;
import com.sollevia.netgem.eetv.widget.MyTweetView;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class LiveTweetsAdapter extends RecyclerView.Adapter<LiveTweetsAdapter.LiveTweetsViewHolder> {

  public static final int PAYLOAD_UNFOCUS_ITEM = 0;
  private static final int MAX_NUMBER_OF_DISPLAYED_TWEETS = 20;

  private int mScreenWidth;
  /**
   * Each tweet view is given the screen width divided by this number, for example 1080 / 2 = 540
   * px on a phone.
   */
  private int mNbOfTweetsOnScreen;
  private List<Tweet> mTweets;
  /**
   * Displayed list. After a full replacement it is the same object as mTweets.
   */
  private List<Tweet> mCurrentTweets;
  private boolean mIsInPauseMode;
  private OnPauseModeChangeListener mListener;
  private TweetZoomListener mTweetZoomListener;

  /**
   * -1 means no tweet is focused.
   */
  private int mFocusedItemPosition;

  public LiveTweetsAdapter(int screenWidth) {
    this.mScreenWidth = screenWidth;
    // Runs before any listener can be registered, so no pause callback fires here.
    setPauseMode(false);
    mFocusedItemPosition = -1;
    mNbOfTweetsOnScreen = AppManager.getInstance().isTablet() ? 4 : 2;
  }

  public void setOnPauseModeChangeListener(OnPauseModeChangeListener listener) {
    this.mListener = listener;
  }

  public void setZoomListener(TweetZoomListener zoomListener) {
    this.mTweetZoomListener = zoomListener;
  }

  public void setItems(List<Tweet> tweets) {
    mTweets = tweets;
    if (!mIsInPauseMode) {
      refreshDisplayedItems();
    }
  }

  private void refreshDisplayedItems() {
    // Falls back to full replacement when either list is null or empty, because there is no first
    // displayed tweet to anchor the merge.
    if (mTweets == null || mTweets.isEmpty() || mCurrentTweets == null || mCurrentTweets.isEmpty()) {
      mCurrentTweets = mTweets;
      notifyDataSetChanged();
    } else {
      // Counts the tweets that precede the currently first displayed tweet in the latest list;
      // those are the new ones. If that tweet is not found, the count stays 0.
      int nbOfNewTweets = 0;
      for (int i = 0; i < mTweets.size(); i++) {
        if (mTweets.get(i).getId() == mCurrentTweets.get(0).getId()) {
          nbOfNewTweets = i;
          break;
        }
      }
      // Example: 15 displayed and 8 new gives 23, minus 20 leaves 3 removed from the end, for 20
      // in total. With 10 displayed and 5 new, 15 stays under 20, so nothing is removed.
      int nbOfOldTweetsToRemove = 0;
      if (nbOfNewTweets > 0) {
        nbOfOldTweetsToRemove = mCurrentTweets.size() + nbOfNewTweets;
        if (nbOfOldTweetsToRemove < MAX_NUMBER_OF_DISPLAYED_TWEETS) {
          nbOfOldTweetsToRemove = 0;
        } else {
          nbOfOldTweetsToRemove -= MAX_NUMBER_OF_DISPLAYED_TWEETS;
        }
      }

      if (nbOfOldTweetsToRemove > 0) {
        // Removal runs before insertion so the tail indices still point at the old tweets.
        mCurrentTweets.subList(mCurrentTweets.size() - nbOfOldTweetsToRemove, mCurrentTweets.size()).clear();
      }
      if (nbOfNewTweets > 0) {
        mCurrentTweets.addAll(0, mTweets.subList(0, nbOfNewTweets));
      }
      if (nbOfNewTweets > 0 || nbOfOldTweetsToRemove > 0) {
        if (nbOfNewTweets > 0) {
          notifyItemRangeInserted(0, nbOfNewTweets);
        }
        if (nbOfOldTweetsToRemove > 0) {
          // the removed tweets were at the end of the list, after the current items
          notifyItemRangeRemoved(mCurrentTweets.size(), nbOfOldTweetsToRemove);
        }
      } else if (!mCurrentTweets.containsAll(mTweets)) {
        mCurrentTweets = mTweets;
        notifyDataSetChanged();
      }
    }
  }

  private void setPauseMode(boolean inPauseMode) {
    this.mIsInPauseMode = inPauseMode;
    // The listener is notified on every call, even when the mode does not change.
    if (mListener != null) {
      mListener.onPauseModeChange(mIsInPauseMode);
    }
  }

  /**
   * Clears focus and rebinds every row to drop focus borders. It does not re-sync the displayed
   * tweets with mTweets.
   */
  public void resetPauseMode() {
    setPauseMode(false);
    mFocusedItemPosition = -1;
    notifyDataSetChanged();
  }

  @Override
  public LiveTweetsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new LiveTweetsViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tweet_container, parent, false));
  }

  @Override
  public void onBindViewHolder(final LiveTweetsViewHolder holder, int position) {
    final Tweet tweet = mCurrentTweets.get(position);
    holder.bindTweet(tweet, mScreenWidth);
    holder.tweetViewWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mTweetZoomListener != null) {
          // Passes the whole displayed list and the holder's position at tap time, not the
          // position it was bound at.
          mTweetZoomListener.onZoomClicked(mCurrentTweets, holder.getAdapterPosition());
        }
      }
    });
  }

  @Override
  public void onBindViewHolder(LiveTweetsViewHolder holder, int position, List<Object> payloads) {
    // With no payloads the row gets a full bind. Otherwise each payload is cast to an int code,
    // and only the unfocus code has an effect.
    if (payloads == null || payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      for (int i = 0; i < payloads.size(); i++) {
        int payload = (int) payloads.get(i);
        switch (payload) {
          case PAYLOAD_UNFOCUS_ITEM:
            holder.setItemFocusedBackGround(false);
            break;
          default:
            break;
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return mCurrentTweets != null ? mCurrentTweets.size() : 0;
  }

  public void resetTweets() {
    // Empties both lists in place without notifying, so the view keeps its rows until the next
    // notification.
    if (mCurrentTweets != null) {
      mCurrentTweets.clear();
    }
    if (mTweets != null) {
      mTweets.clear();
    }
  }

  class LiveTweetsViewHolder extends RecyclerView.ViewHolder {
    View globalContainer;
    View tweetScrollView;
    View backView;
    InterceptorRelativeLayout tweetViewWrapper;
    TextView tweetText;
    ViewGroup tweetViewContainer;

    LiveTweetsViewHolder(View itemView) {
      super(itemView);
      globalContainer = itemView.findViewById(R.id.global_container);
      tweetViewContainer = (ViewGroup) itemView.findViewById(R.id.tweet_view_container);
      backView = itemView.findViewById(R.id.back_view);
    }

    void bindTweet(Tweet tweet, final int screenWidth) {
      // Read at bind time and used only to draw the initial focus border.
      final int position = getAdapterPosition();
      // When the container holds more than one child, the tweet view from an earlier bind sits at
      // index 0 and is removed before the new one is added there.
      if (tweetViewContainer.getChildCount() > 1) {
        tweetViewContainer.removeViewAt(0);
      }
      MyTweetView tweetView = new MyTweetView(tweetViewContainer.getContext(), tweet);
      tweetViewContainer.addView(tweetView, 0);
      final ViewGroup.LayoutParams layoutParams = tweetView.getLayoutParams();
      layoutParams.width = screenWidth / mNbOfTweetsOnScreen;
      tweetView.setLayoutParams(layoutParams);
      tweetViewWrapper = (InterceptorRelativeLayout) tweetView.findViewById(R.id.tw__tweet_view);
      tweetScrollView = tweetView.findViewById(R.id.scroll_view);
      tweetText = (TextView) tweetView.findViewById(R.id.tw__tweet_text);
      MySpanClickHandler.enableClicksOnSpans(tweetText);

      tweetViewWrapper.setInterceptTouchEvents(true);
      setItemFocusedBackGround(mFocusedItemPosition == position);
      // On finger up outside pause mode, it enters pause mode and focuses this row. In pause mode,
      // tapping another row unfocuses the old one through a payload rebind and focuses this one.
      // Returning false lets the touch continue to the wrapper's own handling, including its click
      // listener.
      tweetViewWrapper.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
              int currentPosition = getAdapterPosition();
              if (mIsInPauseMode) {
                if (currentPosition != mFocusedItemPosition) {
                  notifyItemChanged(mFocusedItemPosition, PAYLOAD_UNFOCUS_ITEM);
                  mFocusedItemPosition = currentPosition;
                  setItemFocusedBackGround(true);
                }
              } else {
                setPauseMode(true);
                mFocusedItemPosition = currentPosition;
                setItemFocusedBackGround(true);
              }
              break;
            default:
              break;
          }
          return false;
        }
      });
      globalContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on the outer container leaves pause mode and clears the focused row.
          if (mIsInPauseMode) {
            setPauseMode(false);
            notifyItemChanged(mFocusedItemPosition, PAYLOAD_UNFOCUS_ITEM);
            mFocusedItemPosition = -1;
          }
        }
      });
    }

    void setItemFocusedBackGround(boolean focus) {
      // Resource 0 removes the border background entirely.
      backView.setBackgroundResource(focus ? R.drawable.focus_border : 0);
    }

  }

  public interface OnPauseModeChangeListener {
    void onPauseModeChange(boolean isInPauseMode);
  }
}
