package com.sollevia.netgem.eetv.core.network.pairing.request;

/**
 * Challenge body that obtains the token; same fields as ChallengeCloudRequest.
 */
@SuppressWarnings("FieldCanBeLocal")
public class PairingTokenRequest {

    private String applicationId;
    private String subscriberId;
    private String hmac;

    public PairingTokenRequest(String applicationId, String subscriberId, String hmac) {
        this.applicationId = applicationId;
        this.subscriberId = subscriberId;
        this.hmac = hmac;
    }
}
