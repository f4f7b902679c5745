package com.sollevia.netgem.eetv.core.network.request;

/**
 * Asks whether a recording has a best bits summary.
 */
public class GetSummaryInfoRequest {
    private String mRecordId;

    public String getRecordId() {
        return mRecordId;
    }

    public GetSummaryInfoRequest setRecordId(String recordId) {
        mRecordId = recordId;
        return this;
    }
}
