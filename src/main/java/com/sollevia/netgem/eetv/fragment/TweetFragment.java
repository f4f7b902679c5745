package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.widget.MyTweetView;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * One page of the tweet zoom pager: a single tweet shown in a MyTweetView. The tweet is held in a
 * field, so a page rebuilt by the system without it shows nothing.
 */
public class TweetFragment extends BaseFragment {

    private Tweet mTweet;

    public TweetFragment() {
    }

    public TweetFragment(Tweet tweet) {
        mTweet = tweet;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tweet_fragment, container, false);
        if (mTweet != null) {
            ((ViewGroup) v.findViewById(R.id.tweet_fragment_container)).addView(new MyTweetView(getContext(), mTweet));
        }
        return v;
    }
}
