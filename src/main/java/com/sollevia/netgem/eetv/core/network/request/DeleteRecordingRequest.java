/*
 * Request to delete a recording, identified by both id and recordId, optionally with a PIN wrapper
 * and a force flag. Setters return this for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;

public class DeleteRecordingRequest {

    private String id;
    /**
     * The PIN travels wrapped in a PinWrapperRequest rather than as a bare string, and it stays
     * null unless setPinCode is called.
     */
    private PinWrapperRequest pinCode;
    private boolean force;
    private String recordId;

    public DeleteRecordingRequest() {
    }

    public PinWrapperRequest getPinCode() {
        return pinCode;
    }

    public DeleteRecordingRequest setPinCode(PinWrapperRequest pinCode) {
        this.pinCode = pinCode;
        return this;
    }

    public String getId() {
        return id;
    }

    public DeleteRecordingRequest setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isForce() {
        return force;
    }

    public DeleteRecordingRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public DeleteRecordingRequest setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }
}
