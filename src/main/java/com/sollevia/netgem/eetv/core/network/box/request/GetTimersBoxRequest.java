/*
 * Builds the parameter map for listing timers; the no-argument overload returns an empty map
 * instead.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;

import java.util.HashMap;

public class GetTimersBoxRequest {

    private static final String SORT = "sort";
    private static final String ZAP = "zap";
    private static final String CHANNEL_ID = "channelId";
    private static final String CHANNEL_UCID = "channelUCID";
    private static final String ASC = "asc";

    public static HashMap<String, String> create(GetTimersRequest createTimerRequest) {
        HashMap<String, String> params = new HashMap<>();

        // asc is always present, as "1" or "0".
        params.put(ASC, createTimerRequest.isAsc() ? "1" : "0");

        // channelId, channelUCID and sort are each added only when non-empty, independently of one
        // another.
        if (!TextUtils.isEmpty(createTimerRequest.getChannelId())) {
            params.put(CHANNEL_ID, createTimerRequest.getChannelId());
        }

        if (!TextUtils.isEmpty(createTimerRequest.getChannelUCID())) {
            params.put(CHANNEL_UCID, createTimerRequest.getChannelUCID());
        }

        if (!TextUtils.isEmpty(createTimerRequest.getSort())) {
            params.put(SORT, createTimerRequest.getSort());
        }

        // Zap is always sent via String.valueOf, even when a channel id is also present.
        params.put(ZAP, String.valueOf(createTimerRequest.getZap()));

        return params;
    }

    public static HashMap<String, String> create() {
        return new HashMap<>(0);
    }

}
