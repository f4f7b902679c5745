// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.TweetView (not served by any registry): a
// LinearLayout that inflates getLayout() (or builds two plain TextViews when it is 0) and shows the tweet's
// author in the view named "tw__tweet_author_full_name" and its text in the one named "tw__tweet_text".
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {
    private TextView mAuthorView;
    private TextView mTextView;

    public TweetView(Context context, Tweet tweet) {
        this(context, tweet, 0);
    }

    public TweetView(Context context, Tweet tweet, int styleResourceId) {
        super(styleResourceId != 0 ? new ContextThemeWrapper(context, styleResourceId) : context);
        init();
        showTweet(tweet);
    }

    public TweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TweetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns 0 in this stub, so init builds two plain TextViews for author and text, unlike
     * Twitter Kit's TweetView, which inflates its own full tweet layout.
     */
    protected int getLayout() {
        return 0;
    }

    private void init() {
        setOrientation(VERTICAL);
        if (getLayout() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
            mAuthorView = findTextView("tw__tweet_author_full_name");
            mTextView = findTextView("tw__tweet_text");
        } else {
            mAuthorView = new TextView(getContext());
            mTextView = new TextView(getContext());
            addView(mAuthorView);
            addView(mTextView);
        }
    }

    private TextView findTextView(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        return view instanceof TextView ? (TextView) view : null;
    }

    private void showTweet(Tweet tweet) {
        if (tweet == null) {
            return;
        }
        if (mAuthorView != null && tweet.user != null) {
            mAuthorView.setText(tweet.user.screenName != null
                    ? tweet.user.name + " @" + tweet.user.screenName : tweet.user.name);
        }
        if (mTextView != null) {
            mTextView.setText(tweet.text);
        }
    }
}
