/*
 * Base loader that reloads itself periodically. Each forced load posts a delayed onContentChanged,
 * which on a started loader forces the next load and so posts the timer again.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;
import android.os.Handler;

public abstract class AutoRefreshLoader<T> extends BaseLoader<T> {

    private boolean shouldAutoRefresh = true;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onContentChanged();
        }
    };

    private long timeout;

    private Handler handler;

    public AutoRefreshLoader(Context context, long autoRefreshDelay) {
        super(context);
        timeout = autoRefreshDelay;
        // A zero or negative delay turns auto refresh off; the delay is in milliseconds, as
        // postDelayed takes it.
        shouldAutoRefresh = timeout > 0;
        // The no-argument Handler binds to the constructing thread's Looper.
        handler = new Handler();
    }


    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        if (shouldAutoRefresh) {
            // Removing first keeps a single pending refresh.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (shouldAutoRefresh) {
            // A cancelled load is retried at once instead of after the delay.
            onContentChanged();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (shouldAutoRefresh) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }
}
