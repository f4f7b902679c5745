/*
 * Builds the string parameter map for creating a reminder on the box: a channel selector plus the
 * time, with numbers turned into text by String.valueOf.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;

import java.util.HashMap;

public class CreateReminderBoxRequest {

    private static final String CHANNEL_ID = "channelId";
    private static final String ZAP = "zap";
    private static final String TIME = "time";

    public static HashMap<String, String> createBaseParams(CreateReminderRequest createReminderRequest) {
        HashMap<String, String> params = new HashMap<>(2);

        // A non-empty channel id wins; otherwise the zap is sent instead, so the map never holds
        // both keys. A null or "" channel id falls back to zap.
        if (!TextUtils.isEmpty(createReminderRequest.getChannelId())) {
            params.put(CHANNEL_ID, createReminderRequest.getChannelId());
        } else {
            params.put(ZAP, String.valueOf(createReminderRequest.getZap()));
        }

        // Time is always present, whichever channel key was chosen.
        params.put(TIME, String.valueOf(createReminderRequest.getTime()));

        return params;
    }

}
