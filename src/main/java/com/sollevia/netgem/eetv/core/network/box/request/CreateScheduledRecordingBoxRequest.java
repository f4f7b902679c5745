/*
 * Converts a scheduled-recording request into the flat string map the box expects. create sends
 * the full set: optional text fields only when non-empty, booleans as "1" or "0", and time and zap
 * always. createBaseParams sends only the channel id and the time.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;

import java.util.HashMap;

public class CreateScheduledRecordingBoxRequest {

    private static final String CHANNEL_ID = "channelId";
    private static final String CHANNEL_UCID = "channelUCID";
    private static final String DEVICE_ID = "deviceId";
    private static final String DOWNLOAD_TO_GO = "downloadToGo";
    private static final String IGNORE_CONFLICT = "ignoreConflict";
    private static final String IS_SERIES = "isSeries";
    private static final String RELEVANT_INFO = "relevantInfo";
    private static final String TIME = "time";
    private static final String ZAP = "zap";

    public static HashMap<String, String> create(CreateScheduledRecordingRequest epgRequest) {
        HashMap<String, String> params = new HashMap<>();

        // Each optional string is added only when TextUtils.isEmpty is false, so null and "" both
        // leave the key out rather than sending a blank value.
        if (!TextUtils.isEmpty(epgRequest.getChannelId())) {
            params.put(CHANNEL_ID, epgRequest.getChannelId());
        }
        if (!TextUtils.isEmpty(epgRequest.getChannelUCID())) {
            params.put(CHANNEL_UCID, epgRequest.getChannelUCID());
        }
        if (!TextUtils.isEmpty(epgRequest.getDeviceId())) {
            params.put(DEVICE_ID, epgRequest.getDeviceId());
        }

        // The flags are always sent, encoded as "1" for true and "0" for false; for example, a
        // series recording gives isSeries=1.
        params.put(DOWNLOAD_TO_GO, epgRequest.isDownloadToGo() ? "1" : "0");
        params.put(IGNORE_CONFLICT, epgRequest.isIgnoringConflict() ? "1" : "0");
        params.put(IS_SERIES, epgRequest.isSeries() ? "1" : "0");

        if (!TextUtils.isEmpty(epgRequest.getRelevantInfo())) {
            params.put(RELEVANT_INFO, epgRequest.getRelevantInfo());
        }
        params.put(TIME, String.valueOf(epgRequest.getTime()));

        // Zap is sent even when a channel id is also present, unlike the reminder builder, which
        // picks one of the two.
        params.put(ZAP, String.valueOf(epgRequest.getZap()));

        return params;
    }

    /**
     * Builds a smaller map: channelId only when non-empty, plus time, so a request with an empty
     * channel id yields just the time key.
     */
    public static HashMap<String, String> createBaseParams(CreateScheduledRecordingRequest createScheduledRecordingRequest) {
        HashMap<String, String> params = new HashMap<>(2);

        if (!TextUtils.isEmpty(createScheduledRecordingRequest.getChannelId())) {
            params.put(CHANNEL_ID, createScheduledRecordingRequest.getChannelId());
        }
        params.put(TIME, String.valueOf(createScheduledRecordingRequest.getTime()));
        return params;
    }
}
