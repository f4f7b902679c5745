/*
 * Request body pairing an application id and subscriber id with an hmac string; create fills all
 * three private fields together, and the class exposes no accessors.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

public class ChallengeCloudRequest {

    private String applicationId;

    private String subscriberId;

    private String hmac;

    public static ChallengeCloudRequest create(String applicationId, String subscriberId, String hmac) {
        ChallengeCloudRequest cloudRequest = new ChallengeCloudRequest();
        cloudRequest.applicationId = applicationId;
        cloudRequest.subscriberId = subscriberId;
        cloudRequest.hmac = hmac;
        return cloudRequest;
    }

}
