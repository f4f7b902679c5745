/*
 * Pages through a list of tweets with one TweetFragment per tweet, created on demand by position.
 * The page count follows the size of the list, which is held by reference.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollevia.netgem.eetv.fragment.TweetFragment;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class TwitterZoomPagerAdapter extends FragmentStatePagerAdapter {
    private List<Tweet> mTweets;
    public TwitterZoomPagerAdapter(FragmentManager fm, List<Tweet> tweets) {
        super(fm);
        this.mTweets = tweets;
    }

    @Override
    public Fragment getItem(int position) {
        return new TweetFragment(mTweets.get(position));
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }
}
