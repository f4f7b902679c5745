/*
 * Provides shared listener bookkeeping and a position tick for player implementations. Subclasses
 * report each transition through onStateChanged, which saves the previous status, starts the tick
 * loop on PLAYING if tick listeners exist, and cancels it for any other status, then notifies
 * state listeners. Each tick reads getCurrentPosition, hands it to every tick listener and reposts
 * itself. release cancels pending messages and drops all listeners.
 */
package com.sollevia.netgem.eetv.player;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPlayer implements Player {

    private static final int MSG_TICK = 1;
    /**
     * Delay in milliseconds before the next tick is posted, so tick listeners get about one
     * position per second.
     */
    private static final long MSG_TICK_DELAY = 1000;


    /**
     * Copy-on-write lists let a listener add or remove itself from inside a callback without
     * disturbing the loop that is calling it.
     */
    List<OnStateChangedListener> mOnStateChangedListeners = new CopyOnWriteArrayList<>();
    List<OnTickListener> mOnTickListeners = new CopyOnWriteArrayList<>();
    Status mStatus = Status.STOPPED;
    Status mPreviousStatus;
    Error mLastError;

    /**
     * Created without an explicit Looper, so it binds to the constructing thread's Looper, and
     * ticks and getCurrentPosition run on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    long currentPosition = getCurrentPosition();

                    for (OnTickListener listener : mOnTickListeners) {
                        listener.onTick(currentPosition);
                    }

                    // Reposting from inside the handler keeps the loop alive until
                    // removeMessages(MSG_TICK) cancels the pending message.
                    mHandler.sendEmptyMessageDelayed(MSG_TICK, MSG_TICK_DELAY);
                    return true;
            }

            return false;
        }
    });

    AbstractPlayer() {
    }

    @Override
    public void addOnStateChangedListener(OnStateChangedListener listener) {
        // Adding a listener that is already registered does nothing.
        if (!mOnStateChangedListeners.contains(listener)) {
            mOnStateChangedListeners.add(listener);
        }
    }

    @Override
    public void removeOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListeners.remove(listener);
    }

    @Override
    public void addOnTickListener(OnTickListener listener) {
        if (!mOnTickListeners.contains(listener)) {
            mOnTickListeners.add(listener);

            // Only the first listener starts the loop; with more registered, the loop is already
            // running or status is not PLAYING.
            if (mOnTickListeners.size() == 1 && getStatus() == Status.PLAYING) {
                mHandler.sendEmptyMessage(MSG_TICK);
            }
        }
    }

    @Override
    public void removeOnTickListener(OnTickListener listener) {
        mOnTickListeners.remove(listener);

        // Stops ticking once nobody listens, even if the removed listener was never registered.
        if (mOnTickListeners.size() == 0) {
            mHandler.removeMessages(MSG_TICK);
        }
    }

    protected void onStateChanged(Status status) {
        // Reporting the same status twice leaves previous equal to current.
        mPreviousStatus = mStatus;
        mStatus = status;

        switch (status) {
            case PLAYING:
                if (mOnTickListeners.size() > 0) {
                    // Clearing first keeps a single loop: PLAYING reported twice would otherwise
                    // queue two ticks per second.
                    mHandler.removeMessages(MSG_TICK);
                    mHandler.sendEmptyMessage(MSG_TICK);
                }
                break;
            default:
                mHandler.removeMessages(MSG_TICK);
                break;
        }

        // Listeners run after the fields and tick loop are updated, so getStatus inside a callback
        // returns the new status.
        for (OnStateChangedListener listener : mOnStateChangedListeners) {
            listener.onStateChanged(this, status);
        }
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    protected Status getPreviousStatus() {
        return mPreviousStatus;
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mOnStateChangedListeners.clear();
        mOnTickListeners.clear();
    }

    /**
     * onStateChanged does not clear this, so the last error stays until overwritten.
     */
    protected void setError(Error error) {
        mLastError = error;
    }

    @Override
    public Error getError() {
        return mLastError;
    }

    @Override
    public abstract List<AudioTrack> cleanAudioTracksFromNull(List<AudioTrack> audioTracks);

    @Override
    public abstract List<SubtitleTrack> cleanSubtitlesTracksFromNull(List<SubtitleTrack> subtitleTracks);

}
