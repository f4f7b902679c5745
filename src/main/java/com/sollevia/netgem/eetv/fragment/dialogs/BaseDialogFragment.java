/*
 * Base dialog fragment that moves progress-indicator changes onto its own thread through a
 * Handler. onCreate creates the Handler, showProgress and dismissProgress post their work to it,
 * and onStop drops any work still pending. It tracks a single ProgressDialogFragment, and showing
 * it again dismisses the previous one first.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

/**
 * Dialog counterpart of BaseFragment: a handler bound to the creating thread and a progress
 * dialog shown over this dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    private Handler mHandler;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the calling thread's Looper; fragment lifecycle methods run on the
        // main thread, so posted work runs there.
        mHandler = new Handler();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    public void showProgress() {
        // Precondition: onCreate has run, otherwise the handler is still null.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null) {
                    // Dismisses any earlier dialog so repeated calls never stack two progress
                    // dialogs.
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                mProgressDialogFragment = ProgressDialogFragment.newInstance(null, null);
                // Shown through the child fragment manager, so it belongs to this dialog's own
                // fragment tree.
                mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");
            }
        });
    }

    public void dismissProgress() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null) {
                    // Allowing state loss lets the dismissal go ahead even after the host's state
                    // has been saved.
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStop() {
        if (mHandler != null) {
            // A null token removes every pending callback, so a show or dismiss posted just before
            // stopping never runs.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
