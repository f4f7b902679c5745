/*
 * Request carrying one record id and a PIN, both as plain strings, with setters that return this
 * for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class DeleteRecordingsRequest {

    /**
     * recordId is protected, so subclasses can assign it directly without going through
     * setRecordId.
     */
    protected String recordId;
    private String pinCode;

    public DeleteRecordingsRequest() {
    }

    public String getRecordId() {
        return recordId;
    }

    public DeleteRecordingsRequest setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public String getPinCode() {
        return pinCode;
    }

    public DeleteRecordingsRequest setPinCode(String pinCode) {
        this.pinCode = pinCode;
        return this;
    }
}
