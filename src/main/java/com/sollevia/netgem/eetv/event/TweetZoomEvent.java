/*
 * Carries a list of tweets together with one index into that list. Both values are set in the
 * constructor and read back through the two getters.
 */
package com.sollevia.netgem.eetv.event;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class TweetZoomEvent {
    private List<Tweet> mTweets;
    private int mCurrentPosition;

    public TweetZoomEvent(List<Tweet> aTweets, int aPosition) {
        mTweets = aTweets;
        mCurrentPosition = aPosition;
    }

    public List<Tweet> getTweets() {
        return mTweets;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
