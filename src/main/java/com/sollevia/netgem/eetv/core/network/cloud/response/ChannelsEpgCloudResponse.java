/*
 * Wraps the list of per-channel EPG entries of an EPG reply, with a setter that returns this for
 * chaining.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import java.util.List;

public class ChannelsEpgCloudResponse {

    List<ChannelEpgCloudResponse> channels;

    public List<ChannelEpgCloudResponse> getChannels() {
        return channels;
    }

    public ChannelsEpgCloudResponse setChannels(List<ChannelEpgCloudResponse> channels) {
        this.channels = channels;
        return this;
    }


}
