/*
 * Request for live programmes, holding channel ids and zap numbers in two independent lists.
 * Setters return this for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class GetLiveProgramsRequest {

    private List<String> mChannelsIds;
    private List<Integer> mChannelsZaps;

    public List<String> getChannelsIds() {
        return mChannelsIds;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through.
     */
    public GetLiveProgramsRequest setChannelsIds(List<String> channelsIds) {
        mChannelsIds = channelsIds;
        return this;
    }

    /**
     * Replaces the zap list with each channel's getZap value, in input order, and leaves the
     * channel ids untouched. A null list throws here because it is not checked.
     */
    public GetLiveProgramsRequest setChannels(List<Channel> channels) {
        mChannelsZaps = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            mChannelsZaps.add(channel.getZap());
        }
        return this;
    }

    public List<Integer> getChannelsZaps() {
        return mChannelsZaps;
    }

    public GetLiveProgramsRequest setChannelsZaps(List<Integer> channelsZaps) {
        mChannelsZaps = channelsZaps;
        return this;
    }
}
