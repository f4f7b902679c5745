/*
 * Converts a hashtag reply into one HashTagChannelEvents per channel. Each channel entry carries
 * its own event entries, and each event entry becomes a HashTagEvent with its times, title,
 * trending flag and processed hashtags. The nested classes are private, so the reply data can only
 * be reached through toHashTagChannelEventsList.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.helper.TwitterHelper;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.HashTagEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetHashTagChannelsEventsResponse {
    private List<GetHashTagChannelsEventResponse> channels;

    public List<HashTagChannelEvents> toHashTagChannelEventsList() {
        List<HashTagChannelEvents> hashTagChannelEventsList = new ArrayList<>();
        // Channels are converted in reply order; the channel id and name come from the entry, and
        // its events are converted by toHashTagEvents.
        for (GetHashTagChannelsEventResponse response : channels) {
            HashTagChannelEvents events = new HashTagChannelEvents();
            events.setChannelId(response.channelId);
            events.setChannelName(response.channelName);
            events.setEvents(response.toHashTagEvents());
            hashTagChannelEventsList.add(events);
        }
        return hashTagChannelEventsList;
    }

    private static class GetHashTagChannelsEventResponse {
        private String channelId;
        private String channelName;
        private List<EventResponse> events;

        public List<HashTagEvent> toHashTagEvents() {
            List<HashTagEvent> hashTagEvents = new ArrayList<>();
            for (EventResponse response : events) {
                hashTagEvents.add(response.toHashTagEvent());
            }
            return hashTagEvents;
        }

        private static class EventResponse {
            private String telecastId;
            private long start;
            private long end;
            private String title;
            private boolean trending;
            private List<String> hashtags;

            public HashTagEvent toHashTagEvent() {
                HashTagEvent hashTagEvent = new HashTagEvent();
                hashTagEvent.setTelecastId(telecastId);
                // The start and end numbers go straight into Date, which reads them as
                // milliseconds.
                hashTagEvent.setStartTime(new Date(start));
                hashTagEvent.setEndTime(new Date(end));
                hashTagEvent.setTitle(title);
                hashTagEvent.setTrending(trending);
                // The raw hashtag strings pass through TwitterHelper.createHashTagsList before
                // they are stored.
                hashTagEvent.setHashTags(TwitterHelper.createHashTagsList(hashtags));
                return hashTagEvent;
            }
        }
    }
}
