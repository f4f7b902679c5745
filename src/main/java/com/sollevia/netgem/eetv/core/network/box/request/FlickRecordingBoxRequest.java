/*
 * Builds the parameter map for playing a recording from a given position.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;

import java.util.HashMap;

public class FlickRecordingBoxRequest {

    private static final String POSITION = "position";
    private static final String RECORD_ID = "recordId";
    private static final String SUMMARY = "summary";

    public static HashMap<String, String> create(FlickRecordingRequest epgRequest) {
        HashMap<String, String> params = new HashMap<>();

        // position and recordId are always put; a null record id is stored as a null value in the
        // HashMap.
        params.put(POSITION, String.valueOf(epgRequest.getPosition()));
        params.put(RECORD_ID, epgRequest.getRecordId());

        // summary is added only when true, so the map holds either summary=1 or no summary key at
        // all.
        if (epgRequest.isSummary()) {
            params.put(SUMMARY, epgRequest.isSummary() ? "1" : "0");
        }

        return params;
    }


}
