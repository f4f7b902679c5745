package com.sollevia.netgem.eetv.core.model;

/**
 * One item of the box's batch delete reply; the field names are the JSON keys.
 */
public class RecordingBatchDeletedStatus {

    private boolean success;
    private String reason;

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }
}
