/*
 * Holds the filters and options of a timers listing query, with chained setters that return the
 * same instance. A channel can be given as an id, a UCID or a zap number; each is kept separately,
 * and nothing checks that they agree. Sort order defaults to ascending, and every other field
 * starts at its Java default.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class GetTimersRequest {
    private boolean asc = true;
    private String channelId;
    private String channelUCID;
    /**
     * Zero until setZap is called; no separate flag tells an unset zap from a zap of 0.
     */
    private int zap;
    private String sort;
    private String statusType;
    private String type;
    private String template;
    /**
     * Reuses the Container type nested in GetCommandsRequest; unlike GetProgramsRequest, it starts
     * null and stays null unless setContainer supplies one.
     */
    private GetCommandsRequest.Container container;

    public boolean isAsc() {
        return asc;
    }

    public GetTimersRequest setAsc(boolean asc) {
        this.asc = asc;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public GetTimersRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelUCID() {
        return channelUCID;
    }

    public GetTimersRequest setChannelUCID(String channelUCID) {
        this.channelUCID = channelUCID;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public GetTimersRequest setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public int getZap() {
        return zap;
    }

    public GetTimersRequest setZap(int zap) {
        this.zap = zap;
        return this;
    }

    public String getType() {
        return type;
    }

    public GetTimersRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getStatusType() {
        return statusType;
    }

    public GetTimersRequest setStatusType(String statusType) {
        this.statusType = statusType;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public GetTimersRequest setTemplate(String template) {
        this.template = template;
        return this;
    }

    public GetCommandsRequest.Container getContainer() {
        return container;
    }

    public GetTimersRequest setContainer(GetCommandsRequest.Container container) {
        this.container = container;
        return this;
    }
}
