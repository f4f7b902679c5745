/*
 * Shows the live TV hub, which switches between an empty or loading panel and a child fragment
 * listing current programs. On start it registers two local broadcast receivers and EventBus, then
 * checks whether the current-programs cache has programs and is under five minutes old. If so, it
 * attaches or refreshes the child content fragment. Otherwise it schedules a check 5 seconds
 * later, and that check calls retry when there are still no programs; retry requests an update and
 * checks again. A no-channels broadcast or a zero channel count switches to the no-channels
 * message, and onStop unregisters everything and clears the pending checks.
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
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.ChannelsCountEvent;
import com.sollevia.netgem.eetv.fragment.AbstractHubsFragment;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveTvHubFragment extends BaseFragment {

    /**
     * Child indexes in the switcher: the empty/loading panel is first and the content container
     * second.
     */
    private static final int VIEW_EMPTY = 0;
    private static final int VIEW_CONTENT = 1;
    private static final long ERROR_SHOW_DELAY = 5000;  // 5 seconds
    private static final long CACHE_REFRESH_VALUE = 300000; //5 mins
    private static final String LIVE_CONTENT_TAG = "LIVE_CONTENT_TAG";
    private ViewHolder mViewHolder;
    /**
     * Time in milliseconds when content was last shown; it starts at 0, so the first shouldRefresh
     * call returns true.
     */
    private long lastRefresh;
    /**
     * Only ever set to false, by showNoChannelsScanned, which keeps later retries from overwriting
     * the no-channels text with the loading text.
     */
    private boolean shouldShowLoading = true;

    /**
     * Ignores update broadcasts until five minutes have passed since the last shown content. For
     * example, with lastRefresh at 1,000,000 ms, a broadcast at 1,200,000 is ignored and one at
     * 1,300,001 triggers a retry.
     */
    private BroadcastReceiver mUpdateLiveProgramsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.d("RECEIVE");
            if (shouldRefresh()) {
                DebugLog.d("RETRY");
                retry();
            }
        }
    };

    private BroadcastReceiver mNoChannelsScannedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showNoChannelsScanned();
        }
    };

    public static LiveTvHubFragment newInstance() {
        return new LiveTvHubFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only an AbstractHubsFragment parent is asked to adjust its margins; other parents are
        // left as they are.
        if (getParentFragment() instanceof AbstractHubsFragment) {
            ((AbstractHubsFragment) getParentFragment()).updateLayoutMargin(0, -1, 0, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_tv_hub_fragment, container, false);

        // On tablets, 30dp of horizontal padding is added on each side, converted to pixels for
        // this device.
        if (AppManager.getInstance().isTablet()) {
            v.setPadding(ConverterUtils.dipToPixels(getContext(), 30), 0, ConverterUtils.dipToPixels(getContext(), 30), 0);
        }

        mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.loadingContainer = v.findViewById(R.id.loading_container);

        mViewHolder.gettingContent = (ImageView) v.findViewById(R.id.image_getting_content);

        mViewHolder.loadingTitle = (TextView) v.findViewById(R.id.loading_title);
        mViewHolder.loadingDescription = (TextView) v.findViewById(R.id.loading_description);
        mViewHolder.dottedPendingView = (ImageView) v.findViewById(R.id.dotted_pending);

        if (AppManager.getInstance().isTablet()) {
            mViewHolder.title.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The dotted_pending view must have an AnimationDrawable background, or this cast throws.
        super.onActivityCreated(savedInstanceState);
        ((AnimationDrawable) mViewHolder.dottedPendingView.getBackground()).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers are registered on the application context's manager, the same one onStop
        // unregisters from.
        LocalBroadcastManager.getInstance(CoreManager.getInstance().getApplicationContext()).registerReceiver(mUpdateLiveProgramsReceiver, new IntentFilter("LOCAL_BROADCAST_LIVE_PROGRAMS_UPDATED"));
        LocalBroadcastManager.getInstance(CoreManager.getInstance().getApplicationContext()).registerReceiver(mNoChannelsScannedReceiver, new IntentFilter("LOCAL_BROADCAST_NO_CHANNELS_SCANNED"));
        // Checks the cache before subscribing to EventBus, so channel count events only arrive
        // once the first check has run.
        tryToSetContent();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(CoreManager.getInstance().getApplicationContext()).unregisterReceiver(mUpdateLiveProgramsReceiver);
        LocalBroadcastManager.getInstance(CoreManager.getInstance().getApplicationContext()).unregisterReceiver(mNoChannelsScannedReceiver);
        // Drops the pending delayed check, so no retry runs while the fragment is stopped.
        getHandler().removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void showLoading() {
        // Skips the update when the view has already been destroyed.
        if (mViewHolder != null) {
            mViewHolder.loadingTitle.setText(R.string.live_empty_hub_big_text);
            mViewHolder.loadingDescription.setText(R.string.live_empty_hub_small_text);
            mViewHolder.dottedPendingView.setVisibility(View.VISIBLE);
            // Clears any click listener, so the loading panel cannot be tapped.
            mViewHolder.loadingContainer.setOnClickListener(null);
        }
    }

    private void showNoChannelsScanned() {
        shouldShowLoading = false;

        mViewHolder.title.setText(getString(R.string.live_tv));

        mViewHolder.loadingTitle.setText(R.string.live_no_channels_scanned_big_text);
        mViewHolder.loadingDescription.setText(R.string.live_no_channels_scanned_small_text);
        mViewHolder.dottedPendingView.setVisibility(View.INVISIBLE);
        mViewHolder.loadingContainer.setOnClickListener(null);
        mViewHolder.gettingContent.setImageResource(R.drawable.ic_hub_live_channels);
        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
    }

    private void tryToSetContent() {

        // Both conditions must hold: at least one live program, and a cache younger than 300000
        // ms.
        final boolean isCacheFresh = EpgCurrentProgramsManager.getInstance().hasLivePrograms() && EpgCurrentProgramsManager.getInstance().isCacheFresherThan(CACHE_REFRESH_VALUE);

        if (isCacheFresh) {
            setContentFragment();
            // Stamped only on success; shouldRefresh measures the five minutes from here.
            lastRefresh = System.currentTimeMillis();
        } else {
            // Not fresh: look again in 5 seconds and retry only if there are still no programs.
            getHandler().postDelayed(mCheckIfErrorOccurred, ERROR_SHOW_DELAY);
        }
    }

    private boolean shouldRefresh() {
        // Strictly greater, so exactly five minutes after lastRefresh still returns false.
        return System.currentTimeMillis() > (lastRefresh + CACHE_REFRESH_VALUE);
    }

    private Runnable mCheckIfErrorOccurred = new Runnable() {
        @Override
        public void run() {
            // Stale but non-empty programs do not retry here. That case waits for the next update
            // broadcast that passes shouldRefresh.
            if (!EpgCurrentProgramsManager.getInstance().hasLivePrograms()) {
                retry();
            }
        }
    };

    private void retry() {
        if (shouldShowLoading) {
            showLoading();
        }
        // The update request is followed at once by a check of the current cache. If the cache is
        // still not fresh, another check is scheduled, so while no programs exist the fragment
        // retries every 5 seconds until stopped.
        UpdateManager.getInstance().updateCurrentPrograms();
        tryToSetContent();
    }

    private void setContentFragment() {
        if (mViewHolder != null) {
            mViewHolder.title.setText(getString(R.string.live_tv));

            // Looks up the child by tag so repeated calls refresh the existing content fragment
            // instead of stacking a new one. The commit is allowed even after the state has been
            // saved.
            if (getChildFragmentManager().findFragmentByTag(LIVE_CONTENT_TAG) == null) {
                DebugLog.d("NEW");
                getChildFragmentManager().beginTransaction().replace(R.id.content_container, ContentLiveTvHubFragment.newInstance(), LIVE_CONTENT_TAG).commitAllowingStateLoss();
            } else {
                DebugLog.d("REUSE");
                ((ContentLiveTvHubFragment) getChildFragmentManager().findFragmentByTag(LIVE_CONTENT_TAG)).refresh();
            }

            // The switcher shows the content panel whether the child was just created or
            // refreshed.
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        ViewAnimator switcher;
        TextView title;
        View loadingContainer;
        ImageView gettingContent;
        TextView loadingTitle;
        TextView loadingDescription;
        ImageView dottedPendingView;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnChannelsCountChangeEvent(ChannelsCountEvent channelsCountEvent) {
        // A count of zero means no channels; any other count starts a fresh load attempt.
        if (channelsCountEvent.getCount() == 0) {
            showNoChannelsScanned();
        } else {
            retry();
        }
    }
}
