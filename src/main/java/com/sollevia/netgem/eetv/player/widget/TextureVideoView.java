/*
 * Keeps two states: mCurrentState is where the MediaPlayer really is, and mTargetState is what
 * callers last asked for. openVideo runs from setVideoURI and from onSurfaceTextureAvailable, but
 * goes ahead only when both a URI and a Surface exist; it builds a new player, routes its
 * callbacks through the private listeners at the end, and prepares asynchronously. The prepared
 * callback then applies any pending seek and starts if the target is playing. Destroying the
 * surface releases the player, and onMeasure keeps the video's aspect ratio.
 */
package com.sollevia.netgem.eetv.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video view drawn in a TextureView (so it can be animated and overlapped like any view), played
 * by an android.media.MediaPlayer. Works like android.widget.VideoView: the player is opened once
 * both a URI and the surface exist, and start/seek requests made before preparation are applied
 * when it is prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * onSeekStart is sent from seekTo when a seek reaches the player, and onSeekEnd when the
     * player reports the seek complete.
     */
    public interface OnSeekListener {
        void onSeekStart();

        void onSeekEnd();
    }

    /**
     * Only STATE_PREPARED and the states after it, except STATE_ERROR, allow calls on the player;
     * see isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * Actual player state, updated by direct calls and by the player callbacks.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Requested state, checked when preparation ends; only STATE_PLAYING leads to an action there.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Seek in ms to apply once prepared; 0 means none, so a request for 0 ms before preparation is
     * not replayed.
     */
    private int mSeekWhenPrepared;
    /**
     * Last percent reported by the buffering callback, from 0 to 100.
     */
    private int mBufferPercentage;
    /**
     * Video size in pixels; it stays 0 until known, and onMeasure then uses the default sizes.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Client listeners, called from the private listeners below after the view has updated its own
     * state.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private OnSeekListener mOnSeekListener;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registers for surface events so openVideo can run once the texture exists.
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mOnSeekListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new URI drops any seek requested for the previous one.
        mSeekWhenPrepared = 0;
        openVideo();
        // Layout is requested again because the new video may have another size.
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // Opened again once the surface is available.
            return;
        }
        // release(false) keeps mTargetState, so a start() requested before the URI or surface
        // existed still applies to the new player.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            // Reset because the new player has buffered nothing yet.
            mBufferPercentage = 0;
            mMediaPlayer.setDataSource(getContext(), mUri);
            // Frames are drawn into the Surface made from this view's texture.
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Asynchronous, so the calling thread is not blocked; mPreparedListener continues once
            // the player is ready.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The failure goes through mErrorListener, so the client's OnErrorListener hears it
            // the same way as a player error.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * clearTargetState true also forgets what the caller asked for, as when the surface is
     * destroyed.
     */
    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * Unlike release(false), this always clears the target, so a later surface reopens the video
     * but does not start it.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState() {
        // True only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED with a player present.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Set even when the player is not ready, so a start() before preparation begins playback
        // as soon as it is prepared.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        // A pause before preparation only records the target, which cancels a pending start.
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 until the player is prepared.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        // 0 until the player is prepared.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // The last reported percent is kept, even after completion, until the player is released.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // onSeekStart is sent only for seeks that reach the player, not for deferred ones.
            if (mOnSeekListener != null) {
                mOnSeekListener.onSeekStart();
            }
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Deferred; mPreparedListener calls seekTo again with this value once the player is
            // ready.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Letterbox: the largest size inside the given bounds that keeps the video's aspect
            // ratio.
            if (mVideoWidth * height > width * mVideoHeight) {
                // The video is wider than the box, so the width is kept and the height shrinks:
                // 1920x1080 in 1000x1000 gives 1000x562.
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                // The video is taller than the box, so the height is kept and the width shrinks:
                // 720x1280 in 1000x1000 gives 562x1000.
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // MediaPlayer renders to a Surface, so the texture is wrapped in one; opening now picks up
        // a URI set before the view appeared.
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // release(true) forgets the target state, so playback does not resume by itself when a new
        // surface appears.
        release(true);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is PREPARED before the client listener runs, so it can already read the
            // duration or call start.
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The pending seek is sent before start, so playback begins from the requested
            // position.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
            // Layout again now that the video size is known.
            requestLayout();
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // isInPlaybackState stays true after completion, so start() can play again on the same
            // player.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The player is kept, but isInPlaybackState is now false, so later calls are ignored
            // until a new URI or surface reopens it.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Returns false when no client listener handles the error, and MediaPlayer then also
            // calls the completion listener.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mOnSeekListener != null) {
                // Pairs with the onSeekStart that seekTo sent when it passed the seek to the
                // player.
                mOnSeekListener.onSeekEnd();
            }
        }
    };
}
