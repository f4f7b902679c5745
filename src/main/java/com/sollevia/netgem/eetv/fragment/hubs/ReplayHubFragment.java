/*
 * Shows the replay hub as a ViewAnimator with three screens: deactivated, updating and content.
 * Between onStart and onStop, a single background thread asks UpdateManager for fresh replays
 * every 30 seconds, and two local broadcasts are listened for: a recordings update triggers
 * another replay update, and the catch-up flag switches screens. Once the activity exists,
 * tryToSetContent checks again every 5 seconds on the fragment's handler until both channels and
 * unique replays are non-empty. It then adds the child ContentReplayHubFragment, or refreshes the
 * one already added, and shows the content screen.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReplayHubFragment extends BaseFragment {

    /**
     * Tag under which the child content fragment is found, so it is added once and refreshed on
     * later calls.
     */
    private static final String CONTENT_TAG = "ContentReplay";

    /**
     * Child indices passed to setDisplayedChild, so they follow the order of the animator's
     * children in the replay layout.
     */
    private static final int REPLAY_DEACTIVATED = 0;
    private static final int REPLAY_UPDATING = 1;
    private static final int REPLAY_CONTENT = 2;

    private ViewHolder mViewHolder;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Only requests new replay data and leaves the screen unchanged.
     */
    private BroadcastReceiver mRecordingsUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateManager.getInstance().updateReplays();
        }
    };

    private BroadcastReceiver mReplayEnabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as disabled and shows the deactivated screen.
            // When enabled but no unique replays exist yet, the current screen is kept.
            final boolean enabled = intent.getBooleanExtra("EXTRA_BOX_CATCHUP_ENABLED_VALUE", false);
            if (!enabled) {
                mViewHolder.viewAnimator.setDisplayedChild(REPLAY_DEACTIVATED);
            } else if (!ReplayManager.INSTANCE.getUniqueReplays().isEmpty()) {
                mViewHolder.viewAnimator.setDisplayedChild(REPLAY_CONTENT);
            }
        }
    };

    public static ReplayHubFragment newInstance() {
        return new ReplayHubFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers are registered here and unregistered in onStop, so they only fire while
        // the fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRecordingsUpdatedBroadcastReceiver, new IntentFilter("BROADCAST_EVENTS_UPDATED_RECORDING"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReplayEnabledReceiver, new IntentFilter("BROADCAST_BOX_CATCHUP_ENABLED"));

        startRefreshing();
    }

    private void startRefreshing() {
        // A new executor is made on each start because onStop shuts the previous one down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The initial delay of 0 runs the first update at once, then every 30 seconds. The catch
        // matters because a periodic task that throws is not run again.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateManager.getInstance().updateReplays();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRecordingsUpdatedBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplayEnabledReceiver);
        stopRefreshing();
    }

    private void stopRefreshing() {
        try {
            if (scheduledExecutorService != null) {
                // Shutdown cancels the periodic refresh. A run already in progress is allowed to
                // finish.
                scheduledExecutorService.shutdown();
            }
        } catch (final Exception e) {
            Logger.error(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View v = inflater.inflate(R.layout.replay_layout, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.viewAnimator = (ViewAnimator) v.findViewById(R.id.replay_animator);
        mViewHolder.dottedPendingView = (ImageView) v.findViewById(R.id.dotted_pending);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AnimationDrawable) mViewHolder.dottedPendingView.getBackground()).start();
        // This switches to the deactivated screen, or to the updating screen until content
        // arrives.
        updateUi();
        tryToSetContent();
    }

    private void updateUi() {
        // When replay is not activated, the deactivated screen is shown; otherwise the updating
        // screen waits for content.
        if (!ReplayManager.INSTANCE.isActivated()) {
            mViewHolder.viewAnimator.setDisplayedChild(REPLAY_DEACTIVATED);
        } else {
            mViewHolder.viewAnimator.setDisplayedChild(REPLAY_UPDATING);
        }
    }

    private void setContentFragment() {
        // When the fragment is no longer added, replay data is cleared instead of starting a child
        // transaction.
        if (isAdded()) {
            if (getChildFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
                // commitAllowingStateLoss lets this run from a delayed handler callback even after
                // state has been saved.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_container, ContentReplayHubFragment.newInstance(), CONTENT_TAG)
                        .commitAllowingStateLoss();
            } else {
                ((ContentReplayHubFragment) getChildFragmentManager().findFragmentByTag(CONTENT_TAG)).refresh();
            }
            mViewHolder.viewAnimator.setDisplayedChild(REPLAY_CONTENT);
        } else {
            ReplayManager.INSTANCE.clear();
        }
    }

    private void tryToSetContent() {
        // With no channels loaded, nothing happens and no further check is scheduled.
        if (!ChannelsManager.INSTANCE.getChannels().isEmpty()) {
            if (!ReplayManager.INSTANCE.getUniqueReplays().isEmpty()) {
                setContentFragment();
                // Passing null removes every pending callback and message on the handler,
                // including a queued retry of this method.
                getHandler().removeCallbacksAndMessages(null);
                // mViewHolder becomes null in onDestroyView, so this call may come after the view
                // is gone.
                if (mViewHolder != null && mViewHolder.viewAnimator != null) {
                    mViewHolder.viewAnimator.setDisplayedChild(REPLAY_CONTENT);
                }
            } else {
                // Requests an update, then checks again in 5000 ms. The loop repeats while
                // channels exist and replays stay empty.
                UpdateManager.getInstance().updateReplays();
                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        tryToSetContent();
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the destroyed views are not kept alive.
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Holds the views looked up once in onCreateView.
     */
    private static class ViewHolder {
        ViewAnimator viewAnimator;
        ImageView dottedPendingView;
    }
}
