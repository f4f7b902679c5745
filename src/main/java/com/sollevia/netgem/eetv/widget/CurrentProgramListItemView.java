/*
 * A program card that adds a progress bar showing how far the current program has played.
 * onInflateView builds the layout and creates a Handler whose callback updates the bar from the
 * program and posts its own next message. The window attach and detach hooks restart and stop that
 * loop.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

public class CurrentProgramListItemView extends GenericSeriesCardVignetteView {

    private ProgressBar mPBar;
    private Handler mRefresher;

    public CurrentProgramListItemView(Context context) {
        super(context);
    }

    public CurrentProgramListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentProgramListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInflateView() {
        inflate(getContext(), R.layout.current_program_vignette, this);
        mProgramInfos = (TextView) findViewById(R.id.program_infos);
        mEpisodeInfos = (TextView) findViewById(R.id.episode_infos);
        mPBar = (ProgressBar) findViewById(R.id.current_program_bar);
        mPBar.setPadding(0, 0, 0, 0);
        // The handler must exist before the message below is posted, so this call has to come
        // first.
        updateProgressBar();
        mRefresher.sendEmptyMessageDelayed(0, 250);
    }

    private void updateProgressBar() {
        mRefresher = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(final Message msg) {
                // Polls every 250 ms until a program is set, then updates the bar every 5 s. It
                // keeps rescheduling until the view is detached from its window.
                if (mProgram != null) {
                    mPBar.setProgress(mProgram.getCurrentProgress());
                    mRefresher.sendEmptyMessageDelayed(0, 1000 * 5);
                } else {
                    mRefresher.sendEmptyMessageDelayed(0, 250);
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRefresher != null) {
            // Clearing first keeps a single loop running after the view is reattached, instead of
            // two chains updating the bar.
            mRefresher.removeMessages(0);
            mRefresher.sendEmptyMessageDelayed(0, 250);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRefresher != null) {
            // Without this the queued message would keep firing after the view leaves the window,
            // and the handler would keep holding this view.
            mRefresher.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }
}
