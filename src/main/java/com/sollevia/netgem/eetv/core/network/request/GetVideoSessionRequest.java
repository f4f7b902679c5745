/*
 * Holds the parameters of a video session request: a channel or recording id, a session id, a
 * programme type, a summary flag, and a PIN wrapper that exists from construction.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.SessionPinWrapper;

public class GetVideoSessionRequest {

    private String mChannelId;
    private String mRecordingId;
    private boolean mSummary;
    private SessionPinWrapper mPinCode;
    private String mSessionId;
    private ProgramType mProgramType;

    /**
     * Builds the PIN wrapper up front and sets its code to the empty string, so getPinCode is
     * non-null on a new request. This relies on a fresh SessionPinWrapper already exposing a
     * non-null pin code object.
     */
    public GetVideoSessionRequest() {
        SessionPinWrapper sessionPinWrapper = new SessionPinWrapper();
        sessionPinWrapper.getPinCode().setCode("");
        mPinCode = sessionPinWrapper;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be part of a chain of calls.
     */
    public void setSessionId(String aSessionId) {
        mSessionId = aSessionId;
    }

    public ProgramType getProgramType() {
        return mProgramType;
    }

    public GetVideoSessionRequest setProgramType(ProgramType aProgramType) {
        mProgramType = aProgramType;
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public GetVideoSessionRequest setChannelId(String channelId) {
        mChannelId = channelId;
        return this;
    }

    public String getRecordingId() {
        return mRecordingId;
    }

    public GetVideoSessionRequest setRecordingId(String recordingId) {
        mRecordingId = recordingId;
        return this;
    }

    public boolean isSummary() {
        return mSummary;
    }

    public GetVideoSessionRequest setSummary(boolean summary) {
        mSummary = summary;
        return this;
    }

    public SessionPinWrapper getPinCode() {
        return mPinCode;
    }

    public GetVideoSessionRequest setPinCode(SessionPinWrapper pinCode) {
        mPinCode = pinCode;
        return this;
    }

}
