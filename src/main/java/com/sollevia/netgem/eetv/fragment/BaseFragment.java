package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.fragment.dialogs.ProgressDialogFragment;

/**
 * This Class regroups small utilities for fragments that are commonly used.
 */
public class BaseFragment extends Fragment{

    private Handler mHandler;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler binds to the thread that runs onCreate, so posted work runs on that thread.
        mHandler = new Handler();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    public void showProgress(final String title, final String message) {
        // Posted rather than run directly, so it is queued on the handler's thread. If onStop
        // comes first, the show is dropped.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                mProgressDialogFragment = ProgressDialogFragment.newInstance(title, message);
                mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");
            }
        });
    }

    public void showProgress() {
        showProgress(null, null);
    }

    public void dismissProgress() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null) {
                    // Dismissing with state loss allowed avoids an exception once the fragment
                    // state has been saved. A new show closes the one before, so this is the only
                    // one.
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStop() {
        if (mHandler != null) {
            // Drops show and dismiss runnables that were posted but have not run yet.
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onStop();
    }
}
