/*
 * Wraps an LVMediaPlayer behind the AbstractPlayer interface, turning its callbacks into Status
 * changes and exposing its audio and subtitle tracks. The native player is created lazily, either
 * when the LVSurfaceView's surface is created or on the first setUri, and release() drops it so
 * that either path can build a new one. setUri stores the stream and a start offset, setDataSource
 * resets the player and prepares asynchronously, and the inner listener reports PREPARED and
 * READY, applies the start offset once, and drives the buffering and playing states. The selected
 * subtitle track, the saved pause position and the last URL are shared fields that persist across
 * these calls.
 */
package com.sollevia.netgem.eetv.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.lifevibes.LVSurfaceView;
import com.lifevibes.lvmediaplayer.LVAudioTrack;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;
import com.lifevibes.lvmediaplayer.LVSubtitleTrack;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.log.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SquadeoPlayer extends AbstractPlayer {

    /**
     * Delay in milliseconds between a "no subtitle" info event and the scheduled runnable; a new
     * subtitle arriving in that window cancels its effect.
     */
    private static final long DISABLE_SUBTITLES_DELAY = 1000L;

    private Uri mUri;
    /**
     * Set by buffering updates below 100 and cleared at 100; play() uses it to choose between
     * PLAYING and BUFFERING_START.
     */
    private boolean mIsBuffering = false;
    private LVSurfaceView mDisplaySurface;
    private LVMediaPlayer mMediaPlayer;
    /**
     * A single list instance is cleared and refilled by refreshSubtitleTracks, so callers holding
     * a list from getSubtitleTracks see it change on the next call; init replaces it.
     */
    private List<Player.SubtitleTrack> mSubtitleTracks = new ArrayList<>();
    /**
     * Position captured by pause() and restored by play(); -1 means there is nothing to restore.
     */
    private int mCurrentPos;

    private Player.SubtitleTrack mSelectedSubtitleTrack;
    /**
     * Last URL handed to setDataSource, compared with the next one to decide whether the selected
     * subtitle track is kept.
     */
    private String oldUrl = null;
    /**
     * Start offset in milliseconds, applied once in onPrepared and then zeroed.
     */
    private long mInitialSeekPos;
    private Handler mHandler;
    /**
     * Armed by the "no subtitle" event and cleared by updateSubtitles; the delayed runnable acts
     * only while it is still true.
     */
    private boolean mShouldDisableSubtitles;

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (mMediaPlayer == null) {
                    init();
                }
                mMediaPlayer.setVideoView(mDisplaySurface);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };
    /**
     * Posted with removeCallbacks first, so repeated "no subtitle" events restart the one-second
     * wait instead of queuing several runs.
     */
    private Runnable mDisableSubtitlesRunnable = new Runnable() {
        @Override
        public void run() {
            if(mShouldDisableSubtitles) {
                disableSubtitles();
            }
        }
    };

    /**
     * Registers the surface callback but does not create the player; that waits for surfaceCreated
     * or setUri.
     */
    public SquadeoPlayer(View playerView) {
        // The view must contain R.id.player as an LVSurfaceView, otherwise the cast throws
        // ClassCastException.
        mDisplaySurface = (LVSurfaceView) playerView.findViewById(R.id.player);
        mDisplaySurface.getHolder().addCallback(mSurfaceHolderCallback);
        mDisplaySurface.setSecure(false);
    }

    /**
     * One listener instance receives all five callback kinds. The Handler with no arguments binds
     * to the calling thread's Looper, so init must run on a thread that has one. If setUri ran
     * before, the stored URI is loaded at once; this is also how a player rebuilt after release()
     * reloads the last stream.
     */
    private void init() {
        // Starts with a fresh list so no tracks from a released player remain.
        mSubtitleTracks = new ArrayList<>();
        SquadeoPlayerListener playerListener = new SquadeoPlayerListener();

        mMediaPlayer = new LVMediaPlayer(EETVApplication.getContext());
        mMediaPlayer.setOnPreparedListener(playerListener);// PREPARED, READY (onPrepared)
        mMediaPlayer.setOnErrorListener(playerListener);// ERROR (onError)
        mMediaPlayer.setOnInfoListener(playerListener);
        mMediaPlayer.setOnBufferingUpdateListener(playerListener);// BUFFERING_START, BUFFERING_END (onBufferingUpdate)
        mMediaPlayer.setOnCompletionListener(playerListener);// COMPLETED (onCompletion)

        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setDRMCertificatePath("file:///android_asset/");
        mHandler = new Handler();

        if (mUri != null) {
            this.setDataSource(mUri.toString());
        }
    }

    @Override
    public void setUri(Uri uri) {
        // Plays from the start: equivalent to setUri(uri, 0).
        this.setUri(uri, 0);
    }

    @Override
    public void setUri(Uri uri, long position) {
        mUri = uri;
        mIsBuffering = false;
        mCurrentPos = -1;
        mInitialSeekPos = position;
        if (mMediaPlayer == null) {
            init();
        } else {
            setDataSource(mUri.toString());
        }
    }

    /**
     * Order matters: reset() emits STOPPED and clears the player, then PREPARING is emitted, the
     * source is set, the subtitle choice is carried over or cleared, and prepareAsync starts
     * preparation whose completion arrives in onPrepared. Only IOException is caught and reported
     * as COMPLETED; a URL with neither "&position=" nor "&timeshift=" gives indexOf -1, so
     * substring throws StringIndexOutOfBoundsException, which escapes this method.
     */
    private void setDataSource(String url) {
        try {
            Log.d("Squadeo", "setDataSource " + url);
            reset();
            onStateChanged(Status.PREPARING);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.enableSubtitlesOSD(true);

            String subUrl;
            String subOldUrl = null;

            // The url must contain "&position=" or "&timeshift="; everything before the first of
            // these identifies the stream. For example "…?ch=7&position=30" and
            // "…?ch=7&position=90" count as the same stream, so the chosen subtitle track survives
            // a seek-by-url.
            if (url.indexOf("&position=") != -1) {
                subUrl = url.substring(0, url.indexOf("&position="));
            } else {
                subUrl = url.substring(0, url.indexOf("&timeshift="));
            }

            // On the first load oldUrl is null, so subOldUrl stays null, the equals test fails and
            // the selection is cleared.
            if (oldUrl != null) {
                if (oldUrl.indexOf("&position=") != -1) {
                    subOldUrl = oldUrl.substring(0, oldUrl.indexOf("&position="));
                } else {
                    subOldUrl = oldUrl.substring(0, oldUrl.indexOf("&timeshift="));
                }
            }

            // Keep the selected subtitle track when the same stream is played again
            if (subUrl.equals(subOldUrl) && mSelectedSubtitleTrack != null) {
                setSubtitleTrack(mSelectedSubtitleTrack);
            } else {
                mSelectedSubtitleTrack = null;
            }
            // Returns immediately; onPrepared or onError reports the outcome.
            mMediaPlayer.prepareAsync();
            // Stored only after prepareAsync is reached, so a URL that failed with IOException is
            // not used for the next comparison.
            oldUrl = url;

        } catch (IOException e) {
            onStateChanged(Status.COMPLETED);
        }
    }

    @Override
    public void play() {
        if (mMediaPlayer == null) {
            return;
        }

        if (mStatus == Status.PAUSED
                && mCurrentPos > -1
                && mCurrentPos != mMediaPlayer.getCurrentPosition()) {
            mMediaPlayer.seekTo(mCurrentPos);
        }

        // The saved position is consumed here so a later play() does not seek back again.
        mCurrentPos = -1;

        // Starting during PREPARING is skipped; the player is started by a later play() once
        // preparation has finished.
        if(getStatus() != Status.PREPARING) {
            mMediaPlayer.start();
        }

        if(getStatus() != Status.READY) {
            if (!mIsBuffering) {
                onStateChanged(Status.PLAYING);
            } else {
                onStateChanged(Status.BUFFERING_START);
            }
        } else if(mSelectedSubtitleTrack != null) {
            setSubtitleVisibility(true);
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            onStateChanged(Status.PAUSED);
            mMediaPlayer.pause();
            mCurrentPos = mMediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public void resume() {
        if (mDisplaySurface != null && mMediaPlayer != null) {
            mMediaPlayer.setVideoView(mDisplaySurface);
        }
        play();
    }

    @Override
    public void stop() {
        onStateChanged(Status.STOPPED);
        if (mMediaPlayer != null && mMediaPlayer.getPlaybackSessionReport() != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
        }
        mCurrentPos = -1;
    }

    @Override
    public long getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0l;
    }

    @Override
    public void seekTo(long msec) {
        mMediaPlayer.seekTo((int)msec);
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0l;
    }

    @Override
    public TimeRange getBufferedRange() {
        return null;
    }

    @Override
    public View getView() {
        return mDisplaySurface;
    }

    @Override
    public List<Player.AudioTrack> getAudioTracks() {
        List<Player.AudioTrack> audioTracks;

        if (mMediaPlayer == null) {
            audioTracks = new ArrayList<>();
        } else {
            LVAudioTrack[] tracks = mMediaPlayer.getAudioTracks();
            if(tracks == null) {
                audioTracks = new ArrayList<>();
            } else {
                audioTracks = new ArrayList<>(tracks.length);
                for (LVAudioTrack audioTrack : tracks) {
                    audioTracks.add(
                            new Player.AudioTrack(audioTrack.getName(), audioTrack.getLanguage())
                    );
                }
            }
        }
        return audioTracks;
    }

    @Override
    public Player.AudioTrack getSelectedAudioTrack() {
        Player.AudioTrack result = null;
        if(mMediaPlayer != null && mMediaPlayer.getAudioTracks() != null) {
            for(LVAudioTrack audioTrack: mMediaPlayer.getAudioTracks()) {
                if(audioTrack.IsSelected()) {
                    result = new Player.AudioTrack(audioTrack.getName(), audioTrack.getLanguage());
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void setAudioTrack(Player.AudioTrack audioTrack) {
        mMediaPlayer.setAudioTrack(audioTrack.getName());
    }

    private void refreshSubtitleTracks() {
        mSubtitleTracks.clear();
        if (mMediaPlayer != null) {
            LVSubtitleTrack[] subtitleTracks = mMediaPlayer.getSubtitleTracks();
            if (subtitleTracks != null) {
                for (LVSubtitleTrack subtitleTrack : subtitleTracks) {
                    // Only tracks of subtitle types 3 and 5 are listed; those are also the only
                    // types handled by the new-subtitle event in onInfo.
                    if (subtitleTrack.getSubtitleType() == 3 || subtitleTrack.getSubtitleType() == 5) {
                        mSubtitleTracks.add(new SubtitleTrack(
                                subtitleTrack.getName(),
                                subtitleTrack.getLanguage(),
                                subtitleTrack.getSubtitleType()
                        ));
                    }
                }
            }
        }
    }

    @Override
    public List<Player.SubtitleTrack> getSubtitleTracks() {
        refreshSubtitleTracks();
        return mSubtitleTracks;
    }

    @Override
    public Player.SubtitleTrack getSelectedSubtitleTrack() {
        return mSelectedSubtitleTrack;
    }

    @Override
    public void setSubtitleTrack(Player.SubtitleTrack subtitleTrack) {
        mSelectedSubtitleTrack = subtitleTrack;

        if(mSelectedSubtitleTrack != null) {
            mMediaPlayer.setSubtitleTrack(mSelectedSubtitleTrack.getName(), mSelectedSubtitleTrack.getType());
            setSubtitleVisibility(true);
        } else {
            setSubtitleVisibility(false);
        }
    }

    @Override
    public void setSubtitleVisibility(final boolean isVisible) {
        mMediaPlayer.setSubtitleVisibility(isVisible);
    }

    @Override
    public void reset() {
        onStateChanged(Status.STOPPED);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.setVideoView(mDisplaySurface);
        }
    }

    @Override
    public boolean isInitialized() {
        return mMediaPlayer != null;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public int getUTCtime() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentUTCTime() : 0;
    }

    @Override
    public List<Player.AudioTrack> cleanAudioTracksFromNull(final List<Player.AudioTrack> audioTracks) {
        List<Player.AudioTrack> cleanAudioTracks = new ArrayList<>(audioTracks.size());
        for (Player.AudioTrack audioTrack : audioTracks) {
            if (audioTrack.getLanguage() != null) {
                cleanAudioTracks.add(audioTrack);
            }
        }
        return cleanAudioTracks;
    }

    @Override
    public List<Player.SubtitleTrack> cleanSubtitlesTracksFromNull(final List<Player.SubtitleTrack> subtitleTracks) {
        List<Player.SubtitleTrack> cleanSubtitleTracks = new ArrayList<>(subtitleTracks.size());
        for (Player.SubtitleTrack subtitleTrack : subtitleTracks) {
            if (subtitleTrack.getLanguage() != null) {
                cleanSubtitleTracks.add(subtitleTrack);
            }
        }
        return cleanSubtitleTracks;
    }

    @Override
    public void release() {
        onStateChanged(Status.STOPPED);
        super.release();

        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if(mHandler != null) {
            mHandler.removeCallbacks(mDisableSubtitlesRunnable);
            mHandler = null;
        }
    }

    private void disableSubtitles() {
    }

    /**
     * One object serves all five listener interfaces and reaches the outer player's fields
     * directly.
     */
    private class SquadeoPlayerListener implements LVMediaPlayer.OnPreparedListener, LVMediaPlayer.OnErrorListener,
            LVMediaPlayer.OnInfoListener, LVMediaPlayer.OnBufferingUpdateListener, LVMediaPlayer.OnCompletionListener,
            Serializable {

        @Override
        public void onPrepared(MediaPlayer mp) {
            onStateChanged(Status.PREPARED);
            onStateChanged(Status.READY);
            if (mInitialSeekPos > 0) {
                seekTo(mInitialSeekPos);
                mInitialSeekPos = 0;
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // 100 ends buffering. BUFFERING_END and PLAYING are emitted only when not already
            // PLAYING or PAUSED, and BUFFERING_START only once per stall, so repeated updates do
            // not repeat the transitions.
            if (percent == 100) {
                if (mStatus != Status.PLAYING && mStatus != Status.PAUSED) {
                    mIsBuffering = false;
                    onStateChanged(Status.BUFFERING_END);
                    onStateChanged(Status.PLAYING);
                }
            } else {
                if (mStatus != Status.BUFFERING_START) {
                    mIsBuffering = true;
                    onStateChanged(Status.BUFFERING_START);
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setError(Error.create(String.format(Locale.getDefault(), "squadeo.%d_%d", what, extra)));
            onStateChanged(Status.ERROR);
            return false;
        }

        /**
         * Integer division by 1024 truncates, e.g. 2500000 becomes 2441, giving "2441 kbps
         * 1280x720" for a 1280 by 720 video.
         */
        String getAlternateInfo(LVMediaPlayer mp) {
            int bitrate = mp.getHttpStreamingAlternateBitrate() / 1024;
            return bitrate + " kbps " + mp.getVideoWidth() + "x" + mp.getVideoHeight();
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LVMediaPlayer mpSquadeo = (LVMediaPlayer) mp;
            String subTypeName;
            if (what == 1000) { // MEDIA_INFO_HTTP_STREAMING
                switch (extra) {
                    case 1001: // MEDIA_INFO_CURRENT_BITRATE
                        int bitrate = mpSquadeo.getHttpStreamingCurrentBitrate() / 1024;
                        subTypeName = "MEDIA_INFO_CURRENT_BITRATE " + bitrate + " kbps (" + getAlternateInfo(mpSquadeo) + ")";
                        break;

                    case 1002: // MEDIA_INFO_ALTERNATE_CHANGE
                        subTypeName = "MEDIA_INFO_ALTERNATE_CHANGE " + getAlternateInfo(mpSquadeo);
                        break;

                    case 1004: // MEDIA_INFO_EVENT_PLAYLIST_START
                        subTypeName = "MEDIA_INFO_EVENT_PLAYLIST_START";
                        break;

                    case 1005: // MEDIA_INFO_EVENT_PLAYLIST_STOP
                        subTypeName = "MEDIA_INFO_EVENT_PLAYLIST_STOP";
                        break;

                    case 1006: // MEDIA_INFO_DURATION_CHANGED
                        subTypeName = "MEDIA_INFO_DURATION_CHANGED";
                        break;

                    case 1007: // MEDIA_INFO_NEW_METADATA_ID3
                        subTypeName = "MEDIA_INFO_NEW_METADATA_ID3";
                        break;

                    case 1008: // MEDIA_INFO_HD_DECODING_NOT_SUPPORTED
                        subTypeName = "MEDIA_INFO_HD_DECODING_NOT_SUPPORTED";
                        break;

                    case 1009: // MEDIA_ERROR_NO_ATERNATE_SUPPORTED
                        subTypeName = "MEDIA_ERROR_NO_ATERNATE_SUPPORTED";
                        break;

                    case 1010: // MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST
                        subTypeName = "MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST";
                        break;

                    case 1011: // MEDIA_INFO_AES_KEYS_NOT_VALID
                        subTypeName = "MEDIA_INFO_AES_KEYS_NOT_VALID";
                        break;

                    default:// other MEDIA_INFO_HTTP_STREAMING
                        subTypeName = "MEDIA_INFO_HTTP_STREAMING unknown subtype " + extra;
                        break;
                }

            } else if (what == 2000) { // MEDIA_INFO_SUBTITLE
                switch (extra) {
                    case 2000: // MEDIA_INFO_SUBTITLE
                        subTypeName = "MEDIA_INFO_SUBTITLE";
                        try {
                            // Pushing new text through updateSubtitles also disarms a pending
                            // delayed disable.
                            updateSubtitles(mMediaPlayer.getSubtitle().getText());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2001: // MEDIA_INFO_NEW_SUBTITLE
                        subTypeName = "MEDIA_INFO_NEW_SUBTITLE";
                        // Acts only when a track was chosen through setSubtitleTrack; type 3 text
                        // goes through updateSubtitles.
                        if (mSelectedSubtitleTrack != null) {
                            try {
                                if (5 == mSelectedSubtitleTrack.getType()) {
                                    mMediaPlayer.getSubtitle();
                                } else if (3 == mSelectedSubtitleTrack.getType()) {
                                    updateSubtitles(mMediaPlayer.getSubtitle().getText());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 2002: // MEDIA_INFO_NO_SUBTITLE
                        subTypeName = "MEDIA_INFO_NO_SUBTITLE";
                        // No handler exists before init or after release, so the event is then
                        // ignored.
                        if (mHandler != null) {
                            mShouldDisableSubtitles = true;
                            mHandler.removeCallbacks(mDisableSubtitlesRunnable);
                            mHandler.postDelayed(mDisableSubtitlesRunnable,DISABLE_SUBTITLES_DELAY);
                        }
                        break;

                    case 2003: // MEDIA_INFO_NEW_SUBTITLE_TRACK
                        subTypeName = "MEDIA_INFO_NEW_SUBTITLE_TRACK";
                        break;

                    default:// other MEDIA_INFO_SUBTITLE
                        subTypeName = "MEDIA_INFO_SUBTITLE unknown subtype " + extra;
                        break;
                }

            } else if (what == 3000) { // MEDIA_INFO_DRM
                switch (extra) {
                    case 3001: // MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN
                        subTypeName = "MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN";
                        break;

                    case 3002: // MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END
                        subTypeName = "MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END";
                        break;

                    default:// other MEDIA_INFO_DRM
                        subTypeName = "MEDIA_INFO_DRM unknown subtype " + extra;
                        break;
                }

            } else if (what == 4000) { // MEDIA_INFO_NETWORK
                switch (extra) {
                    case 4001: // MEDIA_INFO_NETWORK_DOWN
                        subTypeName = "MEDIA_INFO_NETWORK_DOWN";
                        break;

                    case 4002: // MEDIA_INFO_NETWORK_NO_FILE
                        subTypeName = "MEDIA_INFO_NETWORK_NO_FILE";
                        break;

                    case 4003: // MEDIA_INFO_NETWORK_UP
                        subTypeName = "MEDIA_INFO_NETWORK_UP";
                        break;

                    default:// other MEDIA_INFO_NETWORK
                        subTypeName = "MEDIA_INFO_NETWORK unknown subtype " + extra;
                        break;
                }

            } else if (what == 6000) { // MEDIA_INFO_BENCHMARK
                switch (extra) {
                    case 6001: // MEDIA_INFO_BENCHMARK_STARTED
                        subTypeName = "MEDIA_INFO_BENCHMARK_STARTED";
                        break;

                    case 6002: // MEDIA_INFO_BENCHMARK_DONE
                        subTypeName = "MEDIA_INFO_BENCHMARK_DONE";
                        break;

                    case 6003: // MEDIA_INFO_BENCHMARK_FAIL
                        subTypeName = "MEDIA_INFO_BENCHMARK_FAIL";
                        break;

                    default:// other MEDIA_INFO_BENCHMARK
                        subTypeName = "MEDIA_INFO_BENCHMARK unknown subtype " + extra;
                        break;
                }

            } else if (what == 7000) { // MEDIA_INFO_VIDEOEXPERIENCEHD
                switch (extra) {
                    case 7001: // MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE
                        subTypeName = "MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE";
                        break;

                    case 7002: // MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE
                        subTypeName = "MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE";
                        break;

                    default:// other MEDIA_INFO_VIDEOEXPERIENCEHD
                        subTypeName = "MEDIA_INFO_VIDEOEXPERIENCEHD unknown subtype " + extra;
                        break;
                }

            } else {
                switch (extra) {
                    case 700: // MEDIA_INFO_VIDEO_TRACK_LAGGING
                        subTypeName = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;

                    case 800: // MEDIA_INFO_BAD_INTERLEAVING
                        subTypeName = "MEDIA_INFO_BAD_INTERLEAVING";
                        break;

                    case 801: // MEDIA_INFO_NOT_SEEKABLE
                        subTypeName = "MEDIA_INFO_NOT_SEEKABLE";
                        break;

                    case 802: // MEDIA_INFO_METADATA_UPDATE
                        subTypeName = "MEDIA_INFO_METADATA_UPDATE";
                        break;

                    default:
                        subTypeName = "unknown type " + what + " subtype " + extra;
                        break;
                }

            }
            Log.d("Squadeo", "onInfo " + subTypeName);
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onStateChanged(Status.COMPLETED);
            Log.d("Squadeo", "onCompletion");
        }

    }

    /**
     * Clearing the flag makes a pending delayed runnable do nothing when it fires.
     */
    private void updateSubtitles(final String subtitles) {
        this.mShouldDisableSubtitles = false;
    }

}
