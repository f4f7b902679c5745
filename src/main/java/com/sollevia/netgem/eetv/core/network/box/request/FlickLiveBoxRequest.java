/*
 * Builds the parameter map for switching live playback to a channel, by zap and optional channel
 * identifiers.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;

import java.util.HashMap;

public class FlickLiveBoxRequest {

    private static final String ZAP = "zap";
    private static final String CHANNEL_ID = "channelId";
    private static final String CHANNEL_UCID = "channelUCID";

    public static HashMap<String, String> create(FlickLiveRequest flickLiveRequest) {
        HashMap<String, String> params = new HashMap<>();

        // Zap is always sent, converted with String.valueOf.
        params.put(ZAP, String.valueOf(flickLiveRequest.getZap()));

        // These checks test only for null, so an empty channel id or UCID is still sent as an
        // empty value, unlike the TextUtils checks in the sibling builders.
        if (flickLiveRequest.getChannelId() != null) {
            params.put(CHANNEL_ID, flickLiveRequest.getChannelId());
        }

        if (flickLiveRequest.getChannelUCID() != null) {
            params.put(CHANNEL_UCID, flickLiveRequest.getChannelUCID());
        }

        return params;
    }
}
