/*
 * Gson-mapped trending event from the cloud, with each field bound to its capitalised JSON key.
 * Only the start and end dates reach the TrendingEvent built by toTrendingEvent. Channel, event
 * id, name and hashtags stay readable through the getters.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.google.gson.annotations.SerializedName;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;

import java.util.Date;
import java.util.List;

public class TopEventResponse {

    @SerializedName("ChannelId")
    private String mChannelId;
    @SerializedName("EventId")
    private String mEventId;
    @SerializedName("ChannelName")
    private String mChannelName;
    @SerializedName("HashTags")
    private List<String> mHashTags;
    @SerializedName("Start")
    private Date mStart;
    @SerializedName("End")
    private Date mEnd;

    public String getChannelId() {
        return mChannelId;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public List<String> getHashTags() {
        return mHashTags;
    }

    public Date getStart() {
        return mStart;
    }

    public Date getEnd() {
        return mEnd;
    }

    /**
     * Returns a new object on each call, and start or end is null if the JSON lacked that key.
     */
    public TrendingEvent toTrendingEvent() {
        return new TrendingEvent(mStart, mEnd);
    }
}
