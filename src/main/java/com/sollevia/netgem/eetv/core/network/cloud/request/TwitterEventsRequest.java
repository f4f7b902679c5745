/*
 * Builds the body for a Twitter events query over one or more channels within a time window, with
 * both ends formatted by the shared DateUtil cloud formatter.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TwitterEventsRequest {

    private List<String> channelIds;

    private String from;

    private String to;

    public static TwitterEventsRequest create(String channelId, Date startDate, Date endDate) {
        // Wraps the single channel id in a one-element ArrayList and hands it to the list-based
        // factory.
        return create(new ArrayList<>(Collections.singletonList(channelId)), startDate, endDate);
    }

    /**
     * The list is stored by reference, and both start and end dates are required because each is
     * passed straight to the formatter.
     */
    public static TwitterEventsRequest create(List<String> channelIDs, Date startDate, Date endDate) {
        TwitterEventsRequest request = new TwitterEventsRequest();
        request.channelIds = channelIDs;
        request.from = DateUtil.dateFormatCloudApi.format(startDate);
        request.to = DateUtil.dateFormatCloudApi.format(endDate);
        return request;
    }
}
