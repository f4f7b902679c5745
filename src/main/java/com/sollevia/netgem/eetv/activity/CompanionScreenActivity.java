/*
 * Hosts the companion-screen fragment, optionally for a given program and start position, and
 * slides a zoomed tweet view over it when a TweetZoomEvent arrives. It clears the breadcrumb
 * stack, listens to EventBus only while resumed, ignores back presses for the first three seconds
 * after launch, and on phones collapses the fragment's collapsible controls when a touch lands
 * outside them. BaseActivity leaves its orientation unlocked because it is on that class's
 * landscape list.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.event.TweetZoomEvent;
import com.sollevia.netgem.eetv.fragment.CompanionScreenFragment;
import com.sollevia.netgem.eetv.fragment.TwitterZoomFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.widget.CollapsibleControlsView;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CompanionScreenActivity extends AbstractNavigationActivity {

    private static final String EXTRA_PROGRAM = "EXTRA_PROGRAM";
    private static final String EXTRA_PROGRAM_POSITION = "EXTRA_PROGRAM_POSITION";

    /**
     * The zoomed tweet view, if one was opened; back closes it first while it is visible.
     */
    private Fragment mZoomFragment;

    /**
     * Server time at creation; back presses are ignored until 3000 ms after it.
     */
    private long mLaunchTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLaunchTime = DateHelper.getServerTimeMillis();

        // The toolbar date and time show only on tablets.
        View v = findViewById(R.id.toolbar_datetime);
        if (!AppManager.getInstance().isTablet()) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void updateBreadcrumbManager() {
        // This screen sets no breadcrumb and empties the stack.
        mBreadcrumbText = null;
        BreadcrumbManager.INSTANCE.emptyStack();
    }

    public static Intent makeIntent(Context context) {
        return makeIntent(context, null);
    }

    public static Intent makeIntent(Context context, Program program) {
        Intent intent = new Intent(context, CompanionScreenActivity.class);
        intent.putExtra(EXTRA_PROGRAM, program);
        return intent;
    }

    /**
     * A null position is read back as 0 by getContentFragment, the same as no position.
     */
    public static Intent makeIntent(Context context, Program program, Long programPosition) {
        Intent intent = new Intent(context, CompanionScreenActivity.class);
        intent.putExtra(EXTRA_PROGRAM, program);
        intent.putExtra(EXTRA_PROGRAM_POSITION, programPosition);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseActivity.onStart has already registered this instance, and EventBus rejects a second
        // register, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected Fragment getContentFragment() {
        // A missing or zero position picks the factory without a position.
        Long programPosition = getIntent().getLongExtra(EXTRA_PROGRAM_POSITION, 0L);
        return programPosition == 0L ? CompanionScreenFragment.newInstance((Program) getIntent().getParcelableExtra(EXTRA_PROGRAM))
                : CompanionScreenFragment.newInstance((Program) getIntent().getParcelableExtra(EXTRA_PROGRAM), programPosition);
    }

    @Override
    public void onBackPressed() {
        // Back order: close the zoomed tweet, else let the companion fragment handle it, else
        // default back.
        if (DateHelper.getServerTimeMillis() > mLaunchTime + 3000L) {
            if (mZoomFragment != null && mZoomFragment.isVisible()) {
                getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof CompanionScreenFragment) {
                ((CompanionScreenFragment) fragment).onBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onTweetZoomEvent(final TweetZoomEvent event) {
        // A reversed copy leaves the event's list untouched, and the index is mirrored to point at
        // the same tweet: with 5 tweets and current position 1, the index is 5 − 1 − 1 = 3.
        List<Tweet> tweets = new ArrayList<>(event.getTweets());
        Collections.reverse(tweets);
        int position = tweets.size() - event.getCurrentPosition() - 1;
        mZoomFragment = TwitterZoomFragment.newInstance(tweets, position);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Added to the back stack so popBackStack in onBackPressed removes it with the leave
        // animation.
        transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.leave_bottom, R.anim.enter_bottom, R.anim.leave_bottom);
        transaction.replace(R.id.zoom_tweet_container, mZoomFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Phones only: a touch outside the expanded controls collapses them.
        if (!AppManager.getInstance().isTablet() && fragment instanceof CompanionScreenFragment) {
            CollapsibleControlsView collapsibleControlsView = ((CompanionScreenFragment) fragment).getCollapsibleControlsView();
            if (collapsibleControlsView != null) {
                Rect contentBunds = new Rect();
                collapsibleControlsView.getHitRect(contentBunds);
                boolean isCollapsibleViewHit = contentBunds.contains((int) ev.getX(), (int) ev.getY());
                if (!collapsibleControlsView.isCollapsed() && !isCollapsibleViewHit) {
                    collapsibleControlsView.collapse();
                }
            }
        }

        // Every touch is still dispatched, so the tap that collapses the controls also reaches the
        // view under it.
        return super.dispatchTouchEvent(ev);
    }
}
