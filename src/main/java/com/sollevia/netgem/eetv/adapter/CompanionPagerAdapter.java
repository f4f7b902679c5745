/*
 * Pages the companion screen. There is one page normally and two when three things hold: the
 * caller allowed Twitter, the active box offered the "twitter" feature at construction time, and a
 * live-tweet hashtag is set. With two pages, page 0 is a TwitterCompanionFragment for the hashtag
 * and page 1 a CompanionMainFragment; otherwise the only page is a CompanionMainFragment.
 * getItemPosition returns POSITION_NONE, so each setter's notifyDataSetChanged rebuilds every
 * page; this is how setting or clearing the hashtag switches between the layouts. Data reaches
 * pages that already exist by scanning the FragmentManager for fragments of the matching type, not
 * through stored references.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;
import com.sollevia.netgem.eetv.fragment.AbstractCompanionScreenFragment;
import com.sollevia.netgem.eetv.fragment.CompanionMainFragment;
import com.sollevia.netgem.eetv.fragment.TwitterCompanionFragment;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class CompanionPagerAdapter extends FragmentStatePagerAdapter {

    private static final int TWITTER_PAGES_COUNT = 2;
    private static final int NO_TWITTER_PAGES_COUNT = 1;
    private String mLiveTweetsHashTag;
    private boolean mHasTwitterActivity = false;
    /**
     * Read once from the active box in the constructor, so switching boxes later does not change
     * it.
     */
    private boolean mIsTwitterFeatureAvailable = false;
    private FragmentManager mFragmentManager;
    private List<BestBitEvent> mBestBits;
    private Pair<Long, Long> mRecordingDates;
    /**
     * The page the ViewPager last made primary; it stays null until setPrimaryItem is first
     * called.
     */
    private AbstractCompanionScreenFragment currentFragment;


    public CompanionPagerAdapter(FragmentManager fm, boolean hasTwitterActivity) {
        super(fm);
        this.mHasTwitterActivity = hasTwitterActivity;
        mFragmentManager = fm;

        // With no active box or no box info, the Twitter feature stays unavailable and the pager
        // shows a single page.
        final Box box = BoxManager.getInstance().getActiveBox();
        if (box != null && box.getInfo() != null) {
            if (box.getInfo().isFeatureAvailable("twitter")) {
                mIsTwitterFeatureAvailable = true;
            }
        }

    }

    public void setLiveTweetsHashTag(String mHashTag) {
        this.mLiveTweetsHashTag = mHashTag;
        this.notifyDataSetChanged();
    }

    public void setBestBits(Pair<Long, Long> recordingDate, List<BestBitEvent> bestBitEvents) {
        this.mBestBits = bestBitEvents;
        this.mRecordingDates = recordingDate;
        this.notifyDataSetChanged();
    }

    public void clearLiveTweetsHashTag() {
        this.mLiveTweetsHashTag = null;
        this.notifyDataSetChanged();
    }


    public boolean hasTwitterActivity() {
        // All three conditions must hold. For example, a null or empty hashtag gives one page even
        // when the caller and the box both allow Twitter.
        return mHasTwitterActivity && mIsTwitterFeatureAvailable && !TextUtils.isEmpty(mLiveTweetsHashTag);
    }


    @Override
    public AbstractCompanionScreenFragment getItem(final int position) {
        AbstractCompanionScreenFragment fragment;

        // With two pages, position 0 is Twitter and position 1 falls to the default case. With one
        // page, only position 0 is requested, and it gives the main fragment.
        switch (position) {


            case 0:

                if (hasTwitterActivity()) {
                    fragment = TwitterCompanionFragment.newInstance(mLiveTweetsHashTag);
                } else {
                    fragment = CompanionMainFragment.newInstance();
                }
                break;

            default:
                fragment = CompanionMainFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast holds because getItem only ever creates AbstractCompanionScreenFragment
        // instances.
        currentFragment = ((AbstractCompanionScreenFragment) object);
        super.setPrimaryItem(container, position, object);
    }

    public AbstractCompanionScreenFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return hasTwitterActivity() ? TWITTER_PAGES_COUNT : NO_TWITTER_PAGES_COUNT;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Marking every page as gone makes notifyDataSetChanged destroy and recreate all pages, so
        // the page set follows the current hashtag.
        return POSITION_NONE;
    }


    /**
     * Pushes tweets to every TwitterCompanionFragment the manager holds, whether or not it is
     * shown; nothing happens if the manager has no fragment list.
     */
    public void dispatchTweets(final List<Tweet> tweets, final String searchFor) {
        if (mFragmentManager != null && mFragmentManager.getFragments() != null) {
            for (final Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment instanceof TwitterCompanionFragment) {
                    ((TwitterCompanionFragment)fragment).refreshUI(tweets, searchFor);
                }
            }
        }
    }

    /**
     * Walks the same fragment scan as dispatchTweets, but tells each Twitter page to clear its
     * tweets instead of refreshing them.
     */
    public void resetTweets() {
        if (mFragmentManager != null && mFragmentManager.getFragments() != null) {
            for (final Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment instanceof TwitterCompanionFragment) {
                    ((TwitterCompanionFragment)fragment).resetTweets();
                }
            }
        }
    }

    public void cleanUpScreen(ViewPager mViewPager, int position) {
        // FragmentStatePagerAdapter's instantiateItem returns the fragment already held for that
        // position, or else builds one through getItem.
        Fragment objectToClean = (Fragment) instantiateItem(mViewPager, position);
        if (objectToClean instanceof CompanionMainFragment) {
            ((CompanionMainFragment) objectToClean).closeOwnDialogs();
        }
    }

    public void dispatchSTBAndTwitterInfoToUI(ProgramBoxResponse programBoxResponse, String listeningHashTag) {
        if (mFragmentManager != null && mFragmentManager.getFragments() != null) {
            for (final Fragment fragment : mFragmentManager.getFragments()) {
                // Unlike the Twitter dispatchers, this one skips main fragments that are not
                // currently added to an activity.
                if (fragment instanceof CompanionMainFragment && fragment.isAdded()) {
                    ((CompanionMainFragment)fragment).refreshUI(programBoxResponse, listeningHashTag);
                }
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Builds a new fragment through getItem just to read its title resource, so titles follow
        // the same page rules as getItem.
        return EETVApplication.getContext().getString(getItem(position).getTitle());
    }
}
