/*
 * Renders the time elapsed since a start date and keeps it ticking with a self-reposting Runnable
 * on a Handler bound to the creating thread's looper. setStartDate stores the date, cancels any
 * pending tick, renders once, and schedules the next tick only while attached. Attaching restarts
 * the loop at once, and detaching removes it.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the time elapsed since a start date, e.g. "00:42:07" or "2d 03:15:00", refreshed every
 * second while attached.
 */
public class UptimeTextView extends TextView {

    private static final long REFRESH_DELAY = 1000;

    private final Handler mHandler = new Handler();
    private Date mStartDate;

    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            mHandler.postDelayed(this, REFRESH_DELAY);
        }
    };

    public UptimeTextView(Context context) {
        super(context);
    }

    public UptimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UptimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
        // Removing first keeps a single tick chain; without it, each call would start another
        // loop, updating the text several times a second.
        mHandler.removeCallbacks(mRefreshRunnable);
        update();
        if (ViewCompat.isAttachedToWindow(this)) {
            mHandler.postDelayed(mRefreshRunnable, REFRESH_DELAY);
        }
    }

    private void update() {
        if (mStartDate == null) {
            return;
        }
        // Clamped so a start date in the future shows 00:00:00, not negative fields.
        final long elapsed = Math.max(0, System.currentTimeMillis() - mStartDate.getTime());
        // Example: 183,427,000 ms gives 2 days, 50 h % 24 = 2 h, 3057 min % 60 = 57 min and 183427
        // s % 60 = 7 s, shown as "2d 02:57:07".
        final long days = TimeUnit.MILLISECONDS.toDays(elapsed);
        final long hours = TimeUnit.MILLISECONDS.toHours(elapsed) % 24;
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed) % 60;
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed) % 60;
        if (days > 0) {
            setText(String.format(Locale.getDefault(), "%dd %02d:%02d:%02d", days, hours, minutes, seconds));
        } else {
            setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStartDate != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler.post(mRefreshRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRefreshRunnable);
        super.onDetachedFromWindow();
    }
}
