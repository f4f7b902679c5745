package com.sollevia.netgem.eetv.core.network.request;

/**
 * Asks the box to keep a replay as a recording.
 */
public class KeepReplayRequest {
    private String mRecordId;

    public String getRecordId() {
        return mRecordId;
    }

    public KeepReplayRequest setRecordId(String recordId) {
        mRecordId = recordId;
        return this;
    }
}
