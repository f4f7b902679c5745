/*
 * Body for deleting one recording: create copies the request's id, and getId reads it back.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;

public class DeleteRecordingCloudRequest {
    private String id;

    public static DeleteRecordingCloudRequest create(DeleteRecordingRequest request) {
        DeleteRecordingCloudRequest cloudRequest = new DeleteRecordingCloudRequest();
        cloudRequest.id = request.getId();
        return cloudRequest;
    }

    public String getId() {
        return id;
    }
}
