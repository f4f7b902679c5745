/*
 * Declares the calls that drive playback on the box: switching to live channels or recordings,
 * opening a video session, reading current content, seeking, changing speed and tracks, and
 * sending raw commands. The seek and speed setters return the resulting
 * CurrentContentBoxResponse.Content, and most other results come back as boxed Boolean or Integer
 * values.
 */
package com.sollevia.netgem.eetv.core.network;

import android.os.Bundle;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;
import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;

import okhttp3.Response;

public interface LiveApi {

    Boolean flickLive(FlickLiveRequest flickLiveRequest) throws NetgemException;

    Boolean flickRecording(FlickRecordingRequest flickRecordingRequest) throws NetgemException;

    /**
     * Has the same signature as getVideoSession in RecordingsApi, so one class implementing both
     * interfaces satisfies both with a single method.
     */
    VideoSession getVideoSession(GetVideoSessionRequest getVideoSessionRequest)
            throws NetgemException;

    CurrentContentBoxResponse.Content getCurrentProgram() throws NetgemException;

    /**
     * setLiveOnTv and goToChannel both take a channel number as an int.
     */
    Boolean setLiveOnTv(int channelNumber) throws NetgemException;

    Boolean goToChannel(int channelNumber) throws NetgemException;

    /**
     * Takes the track type and its value as strings and returns an Integer result.
     */
    Integer setTrack(String trackType, String value) throws NetgemException;

    InfoBoxResponse getBoxInfo(String urlToPing) throws NetgemException;

    /**
     * Returns the raw okhttp3 Response, so the caller reads its body and must close it.
     */
    Response sendCommand(String command, Bundle bundle) throws NetgemException;

    CurrentContentBoxResponse.Content setPosition(long timestampInMillis) throws NetgemException;

    /**
     * Unlike setPosition, which takes an absolute timestamp in milliseconds, this seek names a
     * recording by asset id and takes a long position.
     */
    CurrentContentBoxResponse.Content setRecordingPosition(String assetId, long position) throws NetgemException;

    CurrentContentBoxResponse.Content setPlaySpeed(double currentSpeed) throws NetgemException;
}
