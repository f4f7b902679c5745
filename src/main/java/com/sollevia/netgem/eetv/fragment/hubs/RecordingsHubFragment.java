/*
 * Shows the recordings hub in a ViewAnimator with empty, updating and content panels.
 * onActivityCreated shows the updating panel and calls tryToSetContent. That method shows empty
 * when there are no channels, attaches or refreshes the child content fragment when visible
 * recordings exist, and otherwise requests an update and rechecks every 5 seconds up to five
 * times. While the fragment is started, recording and timer broadcasts request updates, and
 * channel count events either empty the hub or rerun the check. As an Observer, update reruns the
 * check on the main thread.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.ChannelsCountEvent;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.log.Logger;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Duration;

public class RecordingsHubFragment extends BaseFragment implements Observer {

    /**
     * Child indexes in the animator: 0 empty, 1 updating, 2 content.
     */
    private static final int RECORDINGS_EMPTY = 0;
    private static final int RECORDINGS_UPDATING = 1;
    private static final int RECORDINGS_CONTENT = 2;
    private static final long ERROR_SHOW_DELAY = 5000;  // 5 seconds
    private static final String CONTENT_TAG = "ContentRecording";
    /**
     * Caps update requests per round. Starting from 0, five calls each request an update and count
     * up to 5 over about 25 seconds, and the sixth shows empty. The counter stays at 5 until
     * recordings are found, so later checks without recordings go straight to empty.
     */
    private static final int MAX_RETRY = 5;
    private final Duration recordingsSyncInterval = Duration.standardSeconds(20);
    private ViewHolder mViewHolder;
    private ScheduledExecutorService executor;
    private int mRetryCount;

    public static RecordingsHubFragment newInstance() {
        return new RecordingsHubFragment();
    }

    @SuppressWarnings("Convert2Lambda")
    private BroadcastReceiver mUpdatingRecordingViewBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only requests a recordings update; the receiver itself does not touch the views.
            UpdateManager.getInstance().updateRecordings(true, RecordingHelper.RequestType.REGULAR);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recordings_layout, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.viewAnimator = (ViewAnimator) v.findViewById(R.id.recordings_animator);
        mViewHolder.emptyContainer = (LinearLayout) v.findViewById(R.id.container_empty);
        mViewHolder.contentContainer = (FrameLayout) v.findViewById(R.id.content_container);
        mViewHolder.dottedPendingView = (ImageView) v.findViewById(R.id.dotted_pending);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AnimationDrawable) mViewHolder.dottedPendingView.getBackground()).start();
        mViewHolder.viewAnimator.setDisplayedChild(RECORDINGS_UPDATING);
        tryToSetContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("BROADCAST_EVENTS_UPDATED_RECORDING");
        intentFilter.addAction("BROADCAST_TIMERS_UPDATED");
        // Listens for both recording-event and timer updates with one receiver; onStop unregisters
        // it from the same manager.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdatingRecordingViewBroadcast, intentFilter);
        EventBus.getDefault().register(this);
    }

    private void startSyncingRecordings() {
        // A single thread runs the first sync after 20 seconds, then 20 seconds after each run
        // finishes, requesting recordings and then timers and reminders.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().updateRecordings(true);
                UpdateManager.getInstance().updateTimersAndReminders();
            }
        }, recordingsSyncInterval.getMillis(), recordingsSyncInterval.getMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdatingRecordingViewBroadcast);
        EventBus.getDefault().unregister(this);
    }

    private void stopSyncingRecordings() {
        try {
            // shutdown stops further runs without interrupting one in progress. If no executor was
            // started, the exception is caught and logged.
            executor.shutdown();
            executor = null;
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    private void setContentFragment() {

        // Child transactions need the fragment to be attached. Until it is, this call reschedules
        // itself every 200 ms.
        if (isAdded()) {

            if (getChildFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
                getChildFragmentManager().beginTransaction().replace(R.id.content_container, ContentRecordingsHubFragment.newInstance(), CONTENT_TAG).commitAllowingStateLoss();
            } else {
                ((ContentRecordingsHubFragment) getChildFragmentManager().findFragmentByTag(CONTENT_TAG)).refresh();
            }
            // Shown for both a new and a reused content fragment.
            mViewHolder.viewAnimator.setDisplayedChild(RECORDINGS_CONTENT);
        } else {

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContentFragment();
                }
            }, 200L);
        }
    }

    private void tryToSetContent() {

        // No channels means no recordings to show, so the empty panel is shown without asking for
        // an update.
        if (ChannelsManager.INSTANCE.getChannels().isEmpty()) {
            mViewHolder.viewAnimator.setDisplayedChild(RECORDINGS_EMPTY);
        } else {
            // Despite the name, this is true when at least one unique, non-hidden recording
            // exists, regardless of age.
            final boolean isCacheFresh = RecordingHelper.filterOutHiddenRecordings(RecordingsManager.INSTANCE.getUniqueRecordings()).size() > 0;

            if (isCacheFresh) {
                setContentFragment();
                mRetryCount = 0;
                // Success cancels any recheck still pending on the handler.
                getHandler().removeCallbacksAndMessages(null);
            } else {
                if (mRetryCount == MAX_RETRY) {
                    mViewHolder.viewAnimator.setDisplayedChild(RECORDINGS_EMPTY);
                } else {
                    mRetryCount++;
                    UpdateManager.getInstance().updateRecordings(true, RecordingHelper.RequestType.REGULAR);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryToSetContent();
                        }
                    }, ERROR_SHOW_DELAY);
                }
            }
        }
    }

    private static class ViewHolder {
        ViewAnimator viewAnimator;

        FrameLayout contentContainer;
        LinearLayout emptyContainer;
        ImageView dottedPendingView;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnChannelsCountChangeEvent(ChannelsCountEvent channelsCountEvent) {
        // A zero count empties the hub. Otherwise an update is requested and the content is
        // checked again, subject to the retry cap.
        if (channelsCountEvent.getCount() == 0) {
            mViewHolder.viewAnimator.setDisplayedChild(RECORDINGS_EMPTY);
        } else {
            UpdateManager.getInstance().updateRecordings(true, RecordingHelper.RequestType.REGULAR);
            tryToSetContent();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The Observer callback may arrive on any thread, so the view work is posted to the main
        // looper. Failures are logged instead of propagating on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    tryToSetContent();
                } catch (Exception e) {
                    Logger.error(e);
                }

            }
        });
    }
}
