/*
 * Extracts the timer id from a timer query as the bare string sent to the box.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.GetTimerRequest;

public class GetTimerBoxRequest {

    public static String create(GetTimerRequest getTimerRequest) {
        return getTimerRequest.getTimerId();
    }

}
