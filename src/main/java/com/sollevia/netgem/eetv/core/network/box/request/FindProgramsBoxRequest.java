/*
 * Builds the search parameter map for finding programmes on the box. Each value is an optional
 * string added only when non-empty, so an all-empty request yields an empty map, the same as the
 * no-argument create.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;

import java.util.HashMap;

public class FindProgramsBoxRequest {

    private static final String FIELD_NAME = "fieldName";
    private static final String FIELD_VALUE = "fieldValue";
    private static final String CHANNEL_ID = "channelId";
    private static final String DEVICE_ID = "deviceId";
    private static final String COUNT_CALLBACK = "countCallback";
    private static final String ZAP = "zap";

    public static HashMap<String, String> create(FindProgramsRequest findProgramsRequest) {
        HashMap<String, String> params = new HashMap<>();

        // fieldName and fieldValue are checked separately, so one can be sent without the other.
        if (!TextUtils.isEmpty(findProgramsRequest.getFieldName())) {
            params.put(FIELD_NAME, findProgramsRequest.getFieldName());
        }

        if (!TextUtils.isEmpty(findProgramsRequest.getFieldValue())) {
            params.put(FIELD_VALUE, findProgramsRequest.getFieldValue());
        }

        // The channel id takes priority: zap is sent only when the channel id is null or "", and
        // never alongside it. With channelId "" and zap "12", the map gets zap=12.
        if (!TextUtils.isEmpty(findProgramsRequest.getChannelId())) {
            params.put(CHANNEL_ID, findProgramsRequest.getChannelId());
        } else if (!TextUtils.isEmpty(findProgramsRequest.getZap())) {
            params.put(ZAP, findProgramsRequest.getZap());
        }

        if (!TextUtils.isEmpty(findProgramsRequest.getDeviceId())) {
            params.put(DEVICE_ID, findProgramsRequest.getDeviceId());
        }

        // countCallback is copied through unchanged when present.
        if (!TextUtils.isEmpty(findProgramsRequest.getCountCallback())) {
            params.put(COUNT_CALLBACK, findProgramsRequest.getCountCallback());
        }

        return params;
    }

    public static HashMap<String, String> create() {
        return new HashMap<>(0);
    }

}
