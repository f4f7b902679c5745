/*
 * Request body for an API token call, holding subscriber, application and device-key strings. Its
 * setters return this, so a caller can fill the request in one chained expression.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class ApiTokenRequest {

    private String subscriberId;
    private String applicationId;
    private String deviceKey;

    public ApiTokenRequest() {
    }

    public String getApplicationId() {
        return applicationId;
    }

    public ApiTokenRequest setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public ApiTokenRequest setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
        return this;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
