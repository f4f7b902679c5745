/*
 * Adapts a TextureVideoView to the AbstractPlayer contract by turning the view's prepared,
 * completion, error, info and seek callbacks into onStateChanged status transitions. setUri loads
 * a source and records a start position, which the prepared callback applies after reporting
 * PREPARED, READY and PLAYING. pause stores the current position so that a later play from PAUSED
 * can seek back to it if the view has moved. stop, seekTo, setUri and play each reset that stored
 * position to -1. Track selection and reset throw UnsupportedOperationException, and release drops
 * the view so that isInitialized and isPlaying return false.
 */
package com.sollevia.netgem.eetv.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.sollevia.netgem.eetv.player.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPlayer extends AbstractPlayer {

    private TextureVideoView mVideoView;
    /**
     * Position saved by pause, or -1 when nothing should be restored; play seeks to it only when
     * status is PAUSED and it differs from the view's current position.
     */
    private int mCurrentPos;
    /**
     * Set when buffering starts while the view is not playing and status is neither READY nor
     * STOPPED, so play reports BUFFERING_START instead of PLAYING until BUFFERING_END clears it.
     */
    private boolean mIsBuffering = false;
    /**
     * Start position passed to setUri, applied once in onPrepared and then reset to 0; a value of
     * 0 or less means no seek.
     */
    private long mInitialSeekPos;

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The code joins what and extra, so what 1 with extra -1010 gives "videoview.1_-1010";
            // returning false reports the error as not handled.
            setError(Error.create(String.format("videoview.%d_%d", what, extra)));
            onStateChanged(Status.ERROR);
            return false;
        }
    };
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onStateChanged(Status.COMPLETED);
        }
    };
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The three transitions are reported back to back so listeners see the whole startup
            // sequence, and only then is the initial seek applied.
            onStateChanged(Status.PREPARED);
            onStateChanged(Status.READY);
            onStateChanged(Status.PLAYING);
            /* Set the position initially if there is any */
            if(mInitialSeekPos > 0) {
                // Goes through this class's seekTo, which also clears mCurrentPos; resetting
                // mInitialSeekPos keeps a later prepare from seeking to the same position again.
                seekTo(mInitialSeekPos);
                mInitialSeekPos = 0l;
            }
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Buffering while the view is stopped in any state other than READY or STOPPED
                    // is reported as PAUSED and remembered in mIsBuffering; otherwise
                    // BUFFERING_START is reported directly.
                    if (!mVideoView.isPlaying() && mStatus != Status.READY && mStatus != Status.STOPPED) {
                        mIsBuffering = true;
                        onStateChanged(Status.PAUSED);
                    } else {
                        onStateChanged(Status.BUFFERING_START);
                    }
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mIsBuffering = false;
                    onStateChanged(Status.BUFFERING_END);
                    // PLAYING follows BUFFERING_END only if the view is actually playing, so a
                    // paused player stays paused.
                    if (mVideoView.isPlaying()) {
                        onStateChanged(Status.PLAYING);
                    }
                    break;
            }
            return false;
        }
    };

    private TextureVideoView.OnSeekListener mOnSeekListener = new TextureVideoView.OnSeekListener() {
        @Override
        public void onSeekStart() {
            onStateChanged(Status.SEEK_START);
        }

        @Override
        public void onSeekEnd() {
            onStateChanged(Status.SEEK_END);
            // After a seek, status returns to PLAYING or PAUSED depending on whether the view is
            // playing at that moment.
            if (mVideoView.isPlaying()) {
                onStateChanged(Status.PLAYING);
            } else {
                onStateChanged(Status.PAUSED);
            }
        }
    };

    public VideoViewPlayer(TextureVideoView videoView) {
        mVideoView = videoView;
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnSeekListener(mOnSeekListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
    }

    @Override
    public void play() {
        if (mVideoView != null) {
            // Restores the paused position. For example, if playback paused at 12000 ms and the
            // view now reports 11500 ms, the player seeks to 12000 before start; a value of -1
            // skips this.
            if (mStatus == Status.PAUSED && mCurrentPos > -1 && mCurrentPos != mVideoView.getCurrentPosition()) {
                mVideoView.seekTo(mCurrentPos);
            }
            // Cleared before start so the saved position is restored at most once.
            mCurrentPos = -1;
            mVideoView.start();

            // No transition is reported while status is still PREPARED; otherwise PLAYING is
            // reported, or BUFFERING_START when buffering was flagged earlier.
            if (getStatus() != Status.PREPARED) {
                if (!mIsBuffering) {
                    onStateChanged(Status.PLAYING);
                } else {
                    onStateChanged(Status.BUFFERING_START);
                }
            }
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        // PAUSED is reported before the view pauses, and the position read afterwards is the one
        // that play later restores.
        onStateChanged(Status.PAUSED);
        mVideoView.pause();
        mCurrentPos = mVideoView.getCurrentPosition();
    }

    @Override
    public void stop() {
        onStateChanged(Status.STOPPED);
        mVideoView.stopPlayback();
        // Cleared so a later play does not seek back to the last paused position.
        mCurrentPos = -1;
    }

    @Override
    public long getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public void seekTo(long position) {
        mVideoView.seekTo((int) position);
        // Any saved pause position is discarded so that the next play does not undo this seek.
        mCurrentPos = -1;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public int getUTCtime() {
        return 0;
    }

    @Override
    public View getView() {
        return mVideoView;
    }

    @Override
    public void setUri(Uri uri) {
        // Delegates with position 0, so no initial seek is made.
        setUri(uri, 0l);
    }

    @Override
    public void setUri(Uri uri, long position) {
        try {
            // Clears the buffering flag and the saved pause position for the new source; the
            // requested position waits for onPrepared.
            mIsBuffering = false;
            mVideoView.setVideoURI(uri);
            mCurrentPos = -1;
            mInitialSeekPos = position;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // A source that cannot be set is reported as ERROR.
            setError(Error.create(String.format("videoview.%d_%d",
                    MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED)));
            onStateChanged(Status.ERROR);
        }
    }

    @Override
    public List<AudioTrack> cleanAudioTracksFromNull(List<AudioTrack> audioTracks) {
        // Keeps only the tracks whose language is non-null, in input order, in a new list; a null
        // input list throws when size() is called.
        List<AudioTrack> cleanAudioTracks = new ArrayList<>(audioTracks.size());
        for (AudioTrack audioTrack : audioTracks) {
            if (audioTrack.getLanguage() != null) {
                cleanAudioTracks.add(audioTrack);
            }
        }
        return cleanAudioTracks;
    }

    @Override
    public List<SubtitleTrack> cleanSubtitlesTracksFromNull(List<SubtitleTrack> subtitleTracks) {
        // Same filtering for subtitle tracks: only entries with a non-null language are kept, in
        // their original order.
        List<SubtitleTrack> cleanSubtitleTracks = new ArrayList<>(subtitleTracks.size());
        for (SubtitleTrack subtitleTrack : subtitleTracks) {
            if (subtitleTrack.getLanguage() != null) {
                cleanSubtitleTracks.add(subtitleTrack);
            }
        }
        return cleanSubtitleTracks;
    }

    @Override
    public void release() {
        super.release();
        // Once the view is null, isInitialized and isPlaying both report false.
        mVideoView = null;
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAudioTrack(AudioTrack audioTrack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubtitleTrack getSelectedSubtitleTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSubtitleTrack(SubtitleTrack subtitleTrack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSubtitleVisibility(boolean isVisible) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInitialized() {
        return mVideoView != null;
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public TimeRange getBufferedRange() {
        // Returns a range from 0 to the buffered share of the duration. For example, a duration of
        // 60000 ms at 25 percent gives 0 to 15000, with integer division dropping any fraction.
        return TimeRange.create(0, getDuration() * mVideoView.getBufferPercentage() / 100);
    }
}
