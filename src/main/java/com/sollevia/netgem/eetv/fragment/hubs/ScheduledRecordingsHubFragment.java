/*
 * Shows scheduled recordings in a ViewAnimator with loading, empty and content screens. onStart
 * posts mUpdateScheduledRecordings to the fragment's handler and starts a background executor that
 * refreshes recordings, timers and reminders once a minute. The runnable checks TimersHelper: if
 * scheduled recordings exist, it adds the child content fragment. Otherwise it requests a timers
 * update and checks again after 2 seconds, and after 15 such retries it shows the empty screen and
 * checks again after 10 seconds. onStop removes every pending handler callback and shuts the
 * executor down.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class ScheduledRecordingsHubFragment extends BaseFragment {

    private ViewHolder mViewHolder;
    /**
     * Child indices for setDisplayedChild, following the order of the animator's children in the
     * layout.
     */
    private static final int SCHEDULED_RECORDINGS_LOADING = 0;
    private static final int SCHEDULED_RECORDINGS_EMPTY = 1;
    private static final int SCHEDULED_RECORDINGS_CONTENT = 2;

    private static final long REFRESH_SHORT_DELAY = 2000;
    private static final long REFRESH_LONG_DELAY = 10000;
    private static final String CONTENT_TAG = "content_tag";

    /**
     * Counts consecutive empty checks. -1 marks a fresh resume.
     */
    private int mRetries;

    private ScheduledExecutorService executor;
    /**
     * Used both as the first delay and as the gap between syncs, so the first sync runs one minute
     * after onStart.
     */
    private final Duration recordingsSyncInterval = Duration.standardMinutes(1);


    public static ScheduledRecordingsHubFragment newInstance() {
        return new ScheduledRecordingsHubFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.scheduled_recordings_layout, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.viewAnimator = (ViewAnimator) v.findViewById(R.id.scheduled_rec_animator);
        mViewHolder.contentContainer = v.findViewById(R.id.content_container);
        mViewHolder.dottedPendingView = (ImageView) v.findViewById(R.id.dotted_pending);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.viewAnimator.setDisplayedChild(SCHEDULED_RECORDINGS_LOADING);
        ((AnimationDrawable)mViewHolder.dottedPendingView.getBackground()).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        getHandler().post(mUpdateScheduledRecordings);
        startSyncingRecordings();
    }

    private void startSyncingRecordings() {
        executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each sync starts one minute after the previous one ends, so slow
        // syncs never overlap.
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
        // Passing null removes every pending callback, which ends the retry loop until the next
        // onStart posts it again.
        getHandler().removeCallbacksAndMessages(null);
        stopSyncingRecordings();

    }

    private void stopSyncingRecordings() {
        try {
            // Shutdown cancels further periodic syncs. onStart creates a new executor.
            executor.shutdown();
            executor = null;
        } catch (final Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With -1, the next check skips the content branch even if data exists: -1 is not 15, so
        // the count goes to 0 and a retry runs, and content can appear on the check after.
        mRetries = -1;
    }

    private void retry() {
        // Only switches when needed, so a retry while already loading leaves the animator alone.
        if (mViewHolder.viewAnimator.getDisplayedChild() != SCHEDULED_RECORDINGS_LOADING) {
            mViewHolder.viewAnimator.setDisplayedChild(SCHEDULED_RECORDINGS_LOADING);
        }
        // Asks for fresh timers, then checks the result again after REFRESH_SHORT_DELAY.
        UpdateManager.getInstance().updateTimersAndReminders();
        getHandler().postDelayed(mUpdateScheduledRecordings, REFRESH_SHORT_DELAY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setContentFragment() {
        // The content fragment is added only once. Later calls only make sure the content screen
        // is shown.
        if (getChildFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            final ContentScheduledRecordingsHubFragment fragment = ContentScheduledRecordingsHubFragment.newInstance();
            ft.replace(R.id.content_container, fragment, CONTENT_TAG);
            ft.commitAllowingStateLoss();
        }
        if (mViewHolder.viewAnimator.getDisplayedChild() != SCHEDULED_RECORDINGS_CONTENT) {
            mViewHolder.viewAnimator.setDisplayedChild(SCHEDULED_RECORDINGS_CONTENT);
        }
    }

    private Runnable mUpdateScheduledRecordings = new Runnable() {
        public void run() {
            // Example: from 0, each empty check raises the count by one with a 2 s retry. The
            // check that finds 15 shows the empty screen, so that screen appears about 30 s after
            // the last reset.
            if (TimersHelper.getScheduledRecordings() != null
                    && !TimersHelper.getScheduledRecordings().isEmpty()
                    && mRetries != -1) {
                setContentFragment();
                mRetries = 0;

            } else if (mRetries == 15) {
                // Resets the count, so if data is still missing, the next check goes back to
                // loading and retrying.
                mRetries = 0;
                mViewHolder.viewAnimator.setDisplayedChild(SCHEDULED_RECORDINGS_EMPTY);
                getHandler().postDelayed(this, REFRESH_LONG_DELAY);
            } else {
                mRetries++;
                retry();
            }
        }
    };

    /**
     * Holds the views looked up once in onCreateView.
     */
    private static class ViewHolder {
        ViewAnimator viewAnimator;
        View contentContainer;
        ImageView dottedPendingView;
    }
}
