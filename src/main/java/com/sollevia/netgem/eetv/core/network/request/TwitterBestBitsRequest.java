/*
 * The fields have no accessors and are assigned only by the two static factories below.
 */
package com.sollevia.netgem.eetv.core.network.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterBestBitsRequest {
    private List<String> telecastIds;
    private String channelId;

    /**
     * Wraps the one id in a mutable ArrayList and delegates to the list version.
     */
    public static TwitterBestBitsRequest create(String twitterId, String channel) {
        return create(new ArrayList<>(Collections.singletonList(twitterId)), channel);
    }

    /**
     * Stores the given list reference as is, without copying it.
     */
    public static TwitterBestBitsRequest create(List<String> telecastIDs, String channel) {
        TwitterBestBitsRequest request = new TwitterBestBitsRequest();
        request.telecastIds = telecastIDs;
        request.channelId = channel;
        return request;
    }
}
