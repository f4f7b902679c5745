/*
 * TweetView that renders with the R.layout.my_tw_tweet layout by overriding getLayout. Its four
 * constructors pass their arguments straight to TweetView, so the tweet and style handling are the
 * library's.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetView;

public class MyTweetView extends TweetView {

    public MyTweetView(Context context, Tweet tweet) {
        super(context, tweet);
    }

    public MyTweetView(Context context, Tweet tweet, int styleResourceId) {
        super(context, tweet, styleResourceId);
    }

    public MyTweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTweetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected int getLayout() {
        return R.layout.my_tw_tweet;
    }
}
