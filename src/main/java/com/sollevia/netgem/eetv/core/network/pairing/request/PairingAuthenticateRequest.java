/*
 * The two ids are set once in the constructor, and there are no getters or setters; the fields
 * exist only to be serialised as the body.
 */
package com.sollevia.netgem.eetv.core.network.pairing.request;

/**
 * Authenticate body; same fields as AuthenticateCloudRequest.
 */
@SuppressWarnings("FieldCanBeLocal")
public class PairingAuthenticateRequest {

    private String applicationId;
    private String subscriberId;

    public PairingAuthenticateRequest(String applicationId, String subscriberId) {
        this.applicationId = applicationId;
        this.subscriberId = subscriberId;
    }
}
