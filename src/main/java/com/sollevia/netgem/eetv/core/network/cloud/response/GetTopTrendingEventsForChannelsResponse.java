package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.google.gson.annotations.SerializedName;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a top-trending reply, with its market and list of top events read from the JSON keys
 * "Market" and "TopEvent", and indexes those events by channel.
 */
public class GetTopTrendingEventsForChannelsResponse {
    @SerializedName("Market")
    private String mMarket;

    @SerializedName("TopEvent")
    private List<TopEventResponse> mTopEvents;

    public GetTopTrendingEventsForChannelsResponse() {

    }

    public String getMarket() {
        return mMarket;
    }

    public List<TopEventResponse> getTopEvents() {
        return mTopEvents;
    }

    public HashMap<String, TrendingEvent> toTrendingEventMap() {
        HashMap<String, TrendingEvent> responseHashMap = new HashMap<>();
        for (TopEventResponse response : mTopEvents) {
            // The map is keyed by channel id; if two entries share an id, the later one replaces
            // the earlier.
            responseHashMap.put(response.getChannelId(), response.toTrendingEvent());
        }
        return responseHashMap;
    }
}
