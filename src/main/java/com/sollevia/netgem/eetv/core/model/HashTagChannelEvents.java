/*
 * Groups the hashtag events of one channel under its id and name. The id and name can only be set,
 * while the event list is stored and handed back as the same reference.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.List;

/**
 * The Twitter hashtag events of one channel.
 */
public class HashTagChannelEvents {

    private String mChannelId;
    private String mChannelName;
    private List<HashTagEvent> mEvents;

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public List<HashTagEvent> getEvents() {
        return mEvents;
    }

    public void setEvents(List<HashTagEvent> events) {
        mEvents = events;
    }
}
