/*
 * Builds the string query parameters for a video session request, choosing the content keys by the
 * request's program type, then adding the device UUID from the UUIDManager singleton and, when
 * present, the session id.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;

import java.util.HashMap;
import java.util.Map;

public class GetVideoSessionBoxRequest {

    public static Map<String, String> createParameters(GetVideoSessionRequest request) {
        Map<String, String> parameters = new HashMap<>();
        // LIVE sends channelId with timeshift "1", and RECORDING sends recordId. Any other program
        // type adds no content key, so the map holds only deviceId and possibly sessionId.
        switch (request.getProgramType()) {
            case LIVE:
                parameters.put("channelId", request.getChannelId());
                parameters.put("timeshift", "1");
                break;
            case RECORDING:
                parameters.put("recordId", request.getRecordingId());
                // The summary key appears only when the request is a summary, and then its value
                // is "1"; a non-summary request leaves the key out.
                if (request.isSummary()) {
                    parameters.put("summary", request.isSummary() ? "1" : "0");
                }
                break;
        }
        parameters.put("deviceId", UUIDManager.getInstance().getDeviceUuid().toString());
        // TextUtils.isEmpty is true for both null and "", so either one leaves sessionId out of
        // the map.
        if(!TextUtils.isEmpty(request.getSessionId())) {
            parameters.put("sessionId", request.getSessionId());
        }
        return parameters;
    }

}
