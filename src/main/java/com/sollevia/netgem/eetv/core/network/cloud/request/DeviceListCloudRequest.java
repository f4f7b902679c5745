/*
 * Request body carrying only the application id, set through the static factory.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

public class DeviceListCloudRequest {

    private String applicationId;

    public static DeviceListCloudRequest create(String applicationId) {
        DeviceListCloudRequest cloudRequest = new DeviceListCloudRequest();
        cloudRequest.applicationId = applicationId;
        return cloudRequest;
    }

}
