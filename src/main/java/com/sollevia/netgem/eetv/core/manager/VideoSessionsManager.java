/*
 * Holds the current live video session and builds GetVideoSessionRequest objects for live,
 * recording and summary playback. Between start and stop, a handler runs a runnable that asks
 * UpdateManager to refresh the live session every 45 seconds. UpdateManager stores the result
 * through setCurrentLiveVideoSession, which also records the session's channel.
 * createLiveVideoSessionRequest reads that stored session, so a refresh on the same channel
 * carries the existing session id.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;

public class VideoSessionsManager {

    /**
     * 45 seconds, that is 45,000 ms, between live session refreshes.
     */
    private static final long LIVE_VIDEO_SESSION_REFRESH_DELAY_IN_MILLIS = 45 * DateUtils.SECOND_IN_MILLIS;

    private static VideoSessionsManager ourInstance = new VideoSessionsManager();

    private VideoSession mCurrentLiveVideoSession;

    private Handler mHandler;
    private Channel lastChannel = null;

    private Runnable mRefreshLiveVideoSessionRunnable = new Runnable() {
        @Override
        public void run() {
            UpdateManager.getInstance().updateLiveVideoSession();
            // Once stop has cleared mHandler, the runnable does not reschedule itself, which ends
            // the loop.
            if (mHandler != null) {
                mHandler.postDelayed(this, LIVE_VIDEO_SESSION_REFRESH_DELAY_IN_MILLIS);
            }
        }
    };

    public static VideoSessionsManager getInstance() {
        return ourInstance;
    }

    private VideoSessionsManager() {
    }

    public VideoSession getCurrentLiveVideoSession() {
        return mCurrentLiveVideoSession;
    }

    public void setCurrentLiveVideoSession(VideoSession currentLiveVideoSession) {
        mCurrentLiveVideoSession = currentLiveVideoSession;
        try {
            // lastChannel changes only when the session has a program, so a null session keeps the
            // previous channel. A failed lookup is logged and the stored session is kept.
            if (mCurrentLiveVideoSession != null && mCurrentLiveVideoSession.getProgram() != null)
                lastChannel = ChannelsManager.INSTANCE.getChannelByZap(mCurrentLiveVideoSession.getProgram().getChannelZap());
        } catch (Exception e) {
            CoreLogger.error(e.getMessage());
        }
    }

    public GetVideoSessionRequest createLiveVideoSessionRequest(String channelId) {
        GetVideoSessionRequest request = new GetVideoSessionRequest()
                .setProgramType(ProgramType.LIVE)
                .setChannelId(channelId);

        VideoSession currentLiveVideoSession = getInstance().getCurrentLiveVideoSession();
        // The session id is reused only when the stored session is on the same channel; switching
        // channel produces a request without one.
        if (currentLiveVideoSession != null
                && currentLiveVideoSession.getProgram() != null
                && currentLiveVideoSession.getProgram().getChannelId().equals(channelId)) {
            request.setSessionId(currentLiveVideoSession.getId());
        }

        return request;
    }

    public GetVideoSessionRequest createRecordingVideoSessionRequest(String recordingId) {
        return new GetVideoSessionRequest()
                .setProgramType(ProgramType.RECORDING)
                .setRecordingId(recordingId);
    }

    public GetVideoSessionRequest keepRecordingVideoSessionRequest(String recordingId, VideoSession session) {
        GetVideoSessionRequest request = new GetVideoSessionRequest()
                .setProgramType(ProgramType.RECORDING)
                .setRecordingId(recordingId);

        // With a null session, the result is the same as from createRecordingVideoSessionRequest.
        if (session != null) {
            request.setSessionId(session.getId());
        }

        return request;
    }

    public GetVideoSessionRequest createSummaryVideoSessionRequest(String recordingId) {
        return new GetVideoSessionRequest()
                .setProgramType(ProgramType.RECORDING)
                .setSummary(true)
                .setRecordingId(recordingId);
    }

    /**
     * Unlike keepRecordingVideoSessionRequest, this method has no null check on session.
     */
    public GetVideoSessionRequest keepSummaryVideoSessionRequest(String recordingId, VideoSession session) {
        GetVideoSessionRequest request = new GetVideoSessionRequest()
                .setProgramType(ProgramType.RECORDING)
                .setSummary(true)
                .setRecordingId(recordingId);

        //session must not be null here
        request.setSessionId(session.getId());

        return request;
    }

    public void killVideoSession(Context context, String sessionId) {
        // Delegates to UpdateManager, which runs the kill on its pool and only when an active box
        // exists. The context is not used.
        UpdateManager.getInstance().killVideoSession(sessionId);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must be called from a thread
     * that has one. The first refresh is posted at once, and calling start again while running
     * does nothing.
     */
    public void start() {
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.post(mRefreshLiveVideoSessionRunnable);
        }
    }

    /**
     * Removes every pending refresh and clears the handler, so a later start creates a new handler
     * and loop.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public Channel getLastChannel() {
        return lastChannel;
    }
}
