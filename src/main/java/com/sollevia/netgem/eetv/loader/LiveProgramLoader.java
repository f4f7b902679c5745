/*
 * Polls for live programmes on the calling thread's Looper and tells a single static listener when
 * they are present or when polling gives up. All state is static, so a new start replaces the
 * listener and handler of any earlier one.
 */
package com.sollevia.netgem.eetv.loader;

import android.os.Handler;

import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.List;

public class LiveProgramLoader {

    private static int mRetries;
    private static Handler mHandler;
    private static OnLiveProgramLoadedListener mOnLiveProgramLoadedListener;
    private static final long REFRESH_SHORT_DELAY = 5000;

    public static void startLiveProgramLoading(OnLiveProgramLoadedListener onLiveProgramLoadedListener) {
        mOnLiveProgramLoadedListener = onLiveProgramLoadedListener;
        mHandler = new Handler();
        mHandler.post(mUpdateLiveProgramsRunnable);
    }

    private static Runnable mUpdateLiveProgramsRunnable = new Runnable() {
        @Override
        public void run() {
            List<Program> currentPrograms = EpgCurrentProgramsManager.getInstance().getLivePrograms(false);
            if (currentPrograms == null || currentPrograms.isEmpty()) {
                // No live programs yet: retry a few times before giving up
                if (mRetries == 5) {
                    mRetries = 0;
                    loadFinished();
                } else {
                    retry();
                    mRetries ++;
                }
            } else {
                mRetries = 0;
                loadFinished();
            }
        }
    };

    private static void retry(){
        // The update manager is asked to refresh current programmes before the delayed recheck, so
        // the recheck can see the new data.
        UpdateManager.getInstance().updateCurrentPrograms();
        mHandler.postDelayed(mUpdateLiveProgramsRunnable, REFRESH_SHORT_DELAY);
    }

    public static void loadFinished(){
        // Clearing pending rechecks ensures the listener is notified once per load. This needs
        // startLiveProgramLoading to have created the handler first.
        mHandler.removeCallbacksAndMessages(null);
        mOnLiveProgramLoadedListener.loadFinished();
    }

    public interface OnLiveProgramLoadedListener {
        void loadFinished();
    }
}
