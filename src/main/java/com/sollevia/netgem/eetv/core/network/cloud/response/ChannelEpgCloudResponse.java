/*
 * Holds one channel's id and its list of program events from an EPG reply; both setters return
 * this, so calls can be chained.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import java.util.List;

public class ChannelEpgCloudResponse {

    private String channelId;
    private List<ProgramCloudResponse> events;

    /**
     * Reads the channelId field, even though the getter and setter names leave out "Id".
     */
    public String getChannel() {
        return channelId;
    }

    public ChannelEpgCloudResponse setChannel(String channel) {
        this.channelId = channel;
        return this;
    }

    public List<ProgramCloudResponse> getEvents() {
        return events;
    }

    public ChannelEpgCloudResponse setEvents(List<ProgramCloudResponse> events) {
        this.events = events;
        return this;
    }
}
