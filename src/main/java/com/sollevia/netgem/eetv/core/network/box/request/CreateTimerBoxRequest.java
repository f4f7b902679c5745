/*
 * Converts a timer request into the box's string parameter map. create fills the full set: channel
 * identifiers, device id, name and repeat only when non-empty, the two flags as "1"/"0", and start
 * time, end time and zap always. createBaseParams keeps a subset: channel id, name and repeat when
 * non-empty, plus both times.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.CreateTimerRequest;

import java.util.HashMap;

public class CreateTimerBoxRequest {

    private static final String CHANNEL_ID = "channelId";
    private static final String CHANNEL_UCID = "channelUCID";
    private static final String DEVICE_ID = "deviceId";
    private static final String DOWNLOAD_TO_GO = "downloadToGo";
    private static final String ENDTIME = "endTime";
    private static final String IGNORE_CONFLICT = "ignoreConflict";
    private static final String NAME = "name";
    private static final String REPEAT = "repeat";
    private static final String START_TIME = "startTime";
    private static final String ZAP = "zap";

    public static HashMap<String, String> create(CreateTimerRequest timerRequest) {
        HashMap<String, String> params = new HashMap<>();

        // Optional strings pass through TextUtils.isEmpty, so null and "" are both dropped rather
        // than sent blank.
        if (!TextUtils.isEmpty(timerRequest.getChannelId())) {
            params.put(CHANNEL_ID, timerRequest.getChannelId());
        }
        if (!TextUtils.isEmpty(timerRequest.getChannelUCID())) {
            params.put(CHANNEL_UCID, timerRequest.getChannelUCID());
        }
        if (!TextUtils.isEmpty(timerRequest.getDeviceId())) {
            params.put(DEVICE_ID, timerRequest.getDeviceId());
        }

        // downloadToGo and ignoreConflict are always present, as "1" for true and "0" for false.
        params.put(DOWNLOAD_TO_GO, timerRequest.isDownloadToGo() ? "1" : "0");
        params.put(ENDTIME, String.valueOf(timerRequest.getEndTime()));
        params.put(IGNORE_CONFLICT, timerRequest.isIgnoringConflict() ? "1" : "0");

        if (!TextUtils.isEmpty(timerRequest.getName())) {
            params.put(NAME, timerRequest.getName());
        }

        if (!TextUtils.isEmpty(timerRequest.getRepeat())) {
            params.put(REPEAT, timerRequest.getRepeat());
        }

        // Start time and zap are written with String.valueOf, so a start of 1700000000 becomes the
        // text "1700000000".
        params.put(START_TIME, String.valueOf(timerRequest.getStartTime()));
        params.put(ZAP, String.valueOf(timerRequest.getZap()));

        return params;
    }

    /**
     * Unlike create, this leaves out the UCID, device id, both flags and zap. The capacity hint of
     * 5 matches its largest output: channelId, endTime, name, repeat and startTime.
     */
    public static HashMap<String, String> createBaseParams(CreateTimerRequest createTimerRequest) {
        HashMap<String, String> params = new HashMap<>(5);

        if (!TextUtils.isEmpty(createTimerRequest.getChannelId())) {
            params.put(CHANNEL_ID, createTimerRequest.getChannelId());
        }

        params.put(ENDTIME, String.valueOf(createTimerRequest.getEndTime()));

        if (!TextUtils.isEmpty(createTimerRequest.getName())) {
            params.put(NAME, createTimerRequest.getName());
        }

        if (!TextUtils.isEmpty(createTimerRequest.getRepeat())) {
            params.put(REPEAT, createTimerRequest.getRepeat());
        }

        params.put(START_TIME, String.valueOf(createTimerRequest.getStartTime()));
        return params;
    }

}
