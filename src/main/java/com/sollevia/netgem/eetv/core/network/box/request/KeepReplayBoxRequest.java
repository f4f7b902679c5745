/*
 * Turns a KeepReplayRequest into a string parameter map with a single entry, its record id under
 * "recordId".
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;

import java.util.HashMap;

public class KeepReplayBoxRequest {

    private static final String RECORD_ID = "recordId";

    public static HashMap<String, String> create(KeepReplayRequest keepReplayRequest) {
        // Capacity 1 matches the single entry this map ever holds.
        HashMap<String, String> params = new HashMap<>(1);
        params.put(RECORD_ID, keepReplayRequest.getRecordId());
        return params;
    }

}
