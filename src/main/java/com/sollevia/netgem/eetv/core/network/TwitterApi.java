/*
 * Declares cloud calls for Twitter event data: hashtag events per channel, best bits and trending
 * events for a channel, each throwing NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;
import com.sollevia.netgem.eetv.core.network.cloud.TwitterTopEventRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;
import com.sollevia.netgem.eetv.core.network.request.TwitterBestBitsRequest;

import java.util.HashMap;
import java.util.List;

public interface TwitterApi {

    List<HashTagChannelEvents> getHashTagChannelsEvents(TwitterEventsRequest twitterEventsRequest)
            throws NetgemException;

    List<BestBitEvent> getBestBits(TwitterBestBitsRequest twitterBestBitsRequest) throws NetgemException;

    /**
     * Returns a HashMap keyed by String, so iteration order is unspecified and each key maps to at
     * most one TrendingEvent.
     */
    HashMap<String, TrendingEvent> getTrendingEventsForChannel(TwitterTopEventRequest request)
            throws NetgemException;
}
