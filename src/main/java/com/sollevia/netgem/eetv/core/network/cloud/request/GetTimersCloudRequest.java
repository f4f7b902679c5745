/*
 * Builds the body for a timers query. create takes the channel id and container from a
 * GetTimersRequest and always fills in fixed status type, type and template values. The chained
 * setters let a caller override any of these afterwards. The container reuses the
 * GetCommandsRequest container type.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;

public class GetTimersCloudRequest {

    /**
     * Values that create writes into every body, whatever the request holds.
     */
    private static final String STATUS_TYPE = "Schedule";
    private static final String TYPE = "Pvr";
    private static final String TEMPLATE = "eetv";

    private String channelId;
    private String statusType;
    private String type;
    private String template;
    private GetCommandsRequest.Container container;

    public String getChannelId() {
        return channelId;
    }

    public GetTimersCloudRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getType() {
        return type;
    }

    public GetTimersCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getStatusType() {
        return statusType;
    }

    public GetTimersCloudRequest setStatusType(String statusType) {
        this.statusType = statusType;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public GetTimersCloudRequest setTemplate(String template) {
        this.template = template;
        return this;
    }

    public GetCommandsRequest.Container getContainer() {
        return container;
    }

    public GetTimersCloudRequest setContainer(GetCommandsRequest.Container container) {
        this.container = container;
        return this;
    }

    /**
     * A new instance starts with every field null, and create fills all five. The container is
     * shared by reference with the request.
     */
    public static GetTimersCloudRequest create(GetTimersRequest request) {
        GetTimersCloudRequest cloudRequest = new GetTimersCloudRequest();

        cloudRequest.channelId = request.getChannelId();
        cloudRequest.type = TYPE;
        cloudRequest.statusType = STATUS_TYPE;
        cloudRequest.template = TEMPLATE;
        cloudRequest.container = request.getContainer();

        return cloudRequest;
    }
}
