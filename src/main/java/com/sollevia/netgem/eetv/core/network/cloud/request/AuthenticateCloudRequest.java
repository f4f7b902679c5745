/*
 * Request body holding an application id and a subscriber id, both set in one step by the static
 * factory since the private fields have no setters.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

public class AuthenticateCloudRequest {

    private String applicationId;

    private String subscriberId;

    public static AuthenticateCloudRequest create(String applicationId, String subscriberId) {
        AuthenticateCloudRequest cloudRequest = new AuthenticateCloudRequest();
        cloudRequest.applicationId = applicationId;
        cloudRequest.subscriberId = subscriberId;
        return cloudRequest;
    }

}
