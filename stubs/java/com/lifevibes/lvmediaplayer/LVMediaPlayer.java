// Stand-in for the LifeVibes player's com.lifevibes.lvmediaplayer.LVMediaPlayer (not served by any registry).
// It decodes nothing: it keeps a play clock for the source and calls its listeners as a player would
// (prepared or error after prepareAsync, buffering 100 % after start, completion at the end of a source with
// a known duration). Settings (system properties): "lvmediaplayer.duration" in ms (default -1: live, no end),
// "lvmediaplayer.audio" as "name:language,..." and "lvmediaplayer.subtitles" as "name:language:type,...".
// A source with useDate=1 starts at the UTC time given by its "position" parameter (ms); another HTTP source is asked
// for the time its stream starts at (the #EXT-X-PROGRAM-DATE-TIME of the HLS playlist it answers, as a recording's
// stream gives it), and one that gives none starts at now.
package com.lifevibes.lvmediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lifevibes.LVSurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps playback as a clock on the main-thread handler: the position is the saved mPosition plus
 * the uptime elapsed since the last start or seek, capped at a positive duration, and pause folds
 * that elapsed time back into mPosition. Completion is one runnable that scheduleCompletion
 * cancels and reposts for the time left, so start and seekTo move it while pause and reset drop
 * it. reset clears every callback pending on the handler, and a playlist read on a background
 * thread is applied only while the same source string is still set.
 */
public class LVMediaPlayer extends MediaPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;

    private LVSurfaceView mVideoView;
    private String mDrmCertificatePath;
    private boolean mSubtitlesOsdEnabled;
    private boolean mSubtitlesVisible;
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private int mDuration = -1;
    private int mPosition;
    private long mPlayStartUptime;
    private long mStartUtcSeconds;
    private LVAudioTrack[] mAudioTracks;
    private LVSubtitleTrack[] mSubtitleTracks;
    private LVSubtitleTrack mSelectedSubtitleTrack;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(LVMediaPlayer.this);
            }
        }
    };

    public LVMediaPlayer(Context context) {
        super();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoView(LVSurfaceView videoView) {
        mVideoView = videoView;
    }

    public void setDRMCertificatePath(String path) {
        mDrmCertificatePath = path;
    }

    public void enableSubtitlesOSD(boolean enabled) {
        mSubtitlesOsdEnabled = enabled;
    }

    @Override
    public void setDataSource(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("No source");
        }
        reset();
        mDataSource = url;
        Uri uri = Uri.parse(url);
        String position = uri.getQueryParameter("position");
        mStartUtcSeconds = "1".equals(uri.getQueryParameter("useDate")) && position != null
                ? Long.parseLong(position) / 1000 : System.currentTimeMillis() / 1000;
    }

    /** The start time (UTC seconds) that the playlist at the URL dates its stream with, or -1. */
    private static long programDateTime(String url) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                    return format.parse(line.substring(25).trim()).getTime() / 1000;
                }
            }
        } catch (IOException | ParseException e) {
            // no dated stream there
        }
        return -1;
    }

    @Override
    public void prepareAsync() {
        if (mDataSource == null) {
            throw new IllegalStateException("No source");
        }
        final Runnable prepared = new Runnable() {
            @Override
            public void run() {
                String scheme = Uri.parse(mDataSource).getScheme();
                if (!"http".equals(scheme) && !"https".equals(scheme) && !"file".equals(scheme)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(LVMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                    }
                    return;
                }
                mPrepared = true;
                mDuration = Integer.getInteger("lvmediaplayer.duration", -1);
                mAudioTracks = readAudioTracks(System.getProperty("lvmediaplayer.audio", "English:eng"));
                mSubtitleTracks = readSubtitleTracks(System.getProperty("lvmediaplayer.subtitles", "English:eng:3"));
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(LVMediaPlayer.this);
                }
            }
        };
        Uri uri = Uri.parse(mDataSource);
        if ("1".equals(uri.getQueryParameter("useDate")) || !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            mHandler.post(prepared);
            return;
        }
        final String source = mDataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long start = programDateTime(source);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != mDataSource) {
                            return; // reset or given another source meanwhile
                        }
                        if (start >= 0) {
                            mStartUtcSeconds = start;
                        }
                        prepared.run();
                    }
                });
            }
        }).start();
    }

    private static LVAudioTrack[] readAudioTracks(String setting) {
        String[] items = setting.isEmpty() ? new String[0] : setting.split(",");
        LVAudioTrack[] tracks = new LVAudioTrack[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] fields = items[i].split(":");
            tracks[i] = new LVAudioTrack(fields[0], fields.length > 1 ? fields[1] : null);
        }
        if (tracks.length > 0) {
            tracks[0].mSelected = true;
        }
        return tracks;
    }

    private static LVSubtitleTrack[] readSubtitleTracks(String setting) {
        String[] items = setting.isEmpty() ? new String[0] : setting.split(",");
        LVSubtitleTrack[] tracks = new LVSubtitleTrack[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] fields = items[i].split(":");
            tracks[i] = new LVSubtitleTrack(fields[0], fields.length > 1 ? fields[1] : null,
                    fields.length > 2 ? Integer.parseInt(fields[2]) : 3);
        }
        return tracks;
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mPlayStartUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlaying && mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(LVMediaPlayer.this, 100);
                }
            }
        });
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDuration > 0) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - mPosition));
        }
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
    }

    @Override
    public void seekTo(int msec) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mPlayStartUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public int getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mPlayStartUptime;
        return (int) (mDuration > 0 ? Math.min(position, mDuration) : position);
    }

    @Override
    public int getDuration() {
        return mPrepared ? mDuration : -1;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    public int getCurrentUTCTime() {
        return (int) (mStartUtcSeconds + getCurrentPosition() / 1000);
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
        mDuration = -1;
        mAudioTracks = null;
        mSubtitleTracks = null;
        mSelectedSubtitleTrack = null;
    }

    @Override
    public void release() {
        reset();
        super.release();
    }

    /**
     * A report of the playback session, or null when no source is set.
     */
    public String getPlaybackSessionReport() {
        return mDataSource == null ? null
                : "source=" + mDataSource + " position=" + getCurrentPosition() + " playing=" + mPlaying;
    }

    public LVAudioTrack[] getAudioTracks() {
        return mAudioTracks;
    }

    public void setAudioTrack(String name) {
        if (mAudioTracks != null) {
            for (LVAudioTrack track : mAudioTracks) {
                track.mSelected = track.getName().equals(name);
            }
        }
    }

    public LVSubtitleTrack[] getSubtitleTracks() {
        return mSubtitleTracks;
    }

    public void setSubtitleTrack(String name, int type) {
        mSelectedSubtitleTrack = null;
        if (mSubtitleTracks != null) {
            for (LVSubtitleTrack track : mSubtitleTracks) {
                if (track.getName().equals(name) && track.getSubtitleType() == type) {
                    mSelectedSubtitleTrack = track;
                }
            }
        }
    }

    public void setSubtitleVisibility(boolean visible) {
        mSubtitlesVisible = visible;
    }

    /**
     * The subtitle currently shown: always empty, as nothing is decoded.
     */
    public Subtitle getSubtitle() {
        return new Subtitle(new byte[0]);
    }

    /** Nothing is streamed, so no bitrate is measured. */
    public int getHttpStreamingCurrentBitrate() {
        return 0;
    }

    public int getHttpStreamingAlternateBitrate() {
        return 0;
    }

    public static class Subtitle {
        private final byte[] mData;

        Subtitle(byte[] data) {
            mData = data;
        }

        public String getText() throws UnsupportedEncodingException {
            return new String(mData, "UTF-8");
        }
    }
}
