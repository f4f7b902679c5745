/*
 * Builds the parameter map for deleting one recording, holding only the record id.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;

import java.util.HashMap;

public class DeleteRecordingBoxRequest {

    private static final String RECORD_ID = "recordId";
    private static final String FORCE = "force";

    public static HashMap<String, String> create(DeleteRecordingRequest deleteRecordingRequest) {
        HashMap<String, String> params = new HashMap<>(2);

        // The record id is added only when non-empty; for a null or "" id the method returns an
        // empty map.
        if (!TextUtils.isEmpty(deleteRecordingRequest.getRecordId())) {
            params.put(RECORD_ID, deleteRecordingRequest.getRecordId());
        }

        return params;
    }

}
