/*
 * Shows tweets one per page in a ViewPager, starting at a chosen tweet, with next and previous
 * arrows and a close button. newInstance stores the list and start index in static fields that
 * onActivityCreated reads, so every instance shares them and the latest call wins. The arrows move
 * one page at a time and stop at the ends, and a page-scroll listener hides whichever arrow points
 * past the first or last page. Close goes through the activity's back handling.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.TwitterZoomPagerAdapter;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class TwitterZoomFragment extends BaseFragment {

    /**
     * Static rather than stored in the arguments, so these are shared by all instances and lost
     * with the process.
     */
    private static List<Tweet> mTweets;
    private static int mCurrentTweet;
    private ViewPager mViewPager;
    private ImageView mNextTweet;
    private ImageView mPreviousTweet;
    private ImageView mTweetClose;

    public static TwitterZoomFragment newInstance(List<Tweet> tweets,int currentTweet) {
        mTweets = tweets;
        mCurrentTweet = currentTweet;
        return new TwitterZoomFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.twitter_tweet_zoom_layout, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.tweet_view_pager);
        mNextTweet = (ImageView) rootView.findViewById(R.id.next_tweet);
        mPreviousTweet = (ImageView) rootView.findViewById(R.id.previous_tweet);
        mTweetClose = (ImageView) rootView.findViewById(R.id.tweet_close);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTweets == null) {
            // Restored after the process was killed: the static tweets went with it, so the zoom
            // closes.
            getFragmentManager().popBackStack();
            return;
        }
        // The adapter receives the child fragment manager, so any page fragments it creates are
        // nested under this fragment.
        TwitterZoomPagerAdapter singleTweetPagerAdapter = new TwitterZoomPagerAdapter(getChildFragmentManager(), mTweets);
        mViewPager.setAdapter(singleTweetPagerAdapter);
        mViewPager.setCurrentItem(mCurrentTweet);

        mNextTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = mViewPager.getCurrentItem();
                // Stops at the last page; for example, with 5 tweets and the pager at 4, 4+1
                // equals the count and nothing moves.
                if (pos+1 != mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(pos+1);
                }
            }
        });

        mPreviousTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = mViewPager.getCurrentItem();
                // Stops at the first page.
                if (pos != 0) {
                    mViewPager.setCurrentItem(pos - 1);
                }
            }
        });

        mTweetClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity's back handling, so closing behaves like the back key.
                getActivity().onBackPressed();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both arrows are reset to visible on every scroll callback, then hidden at the
                // edges. With 3 tweets at position 2, 2+1 >= 3 hides next; at position 0, previous
                // is hidden.
                mPreviousTweet.setVisibility(View.VISIBLE);
                mNextTweet.setVisibility(View.VISIBLE);

                if (position == 0) {
                    mPreviousTweet.setVisibility(View.INVISIBLE);
                }
                if (position+1 >= mViewPager.getAdapter().getCount()) {
                    mNextTweet.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
