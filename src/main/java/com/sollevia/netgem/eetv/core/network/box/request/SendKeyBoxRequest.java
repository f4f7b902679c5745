/*
 * Builds the parameters for sending one key: the key string under "key" and the avoid-long-press
 * flag under "avoidLongPress".
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;

import java.util.HashMap;

public class SendKeyBoxRequest {

    private static final String KEY = "key";
    private static final String AVOID_LONG_PRESS = "avoidLongPress";

    public static HashMap<String, String> create(SendKeyRequest keyIdRequest) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf renders the boolean as "true" or "false", not the "1"/"0" form that the
        // volume and unskip builders use.
        params.put(AVOID_LONG_PRESS, String.valueOf(keyIdRequest.isAvoidLongPress()));
        params.put(KEY, keyIdRequest.getKey());
        return params;
    }

}
