/*
 * Builds the parameter map for deleting a scheduled timer; the no-argument overload returns an
 * empty map instead.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;

import java.util.HashMap;

public class DeleteScheduledTimerBoxRequest {

    private static final String FORCE = "force";
    private static final String TIMER_ID = "timerId";

    public static HashMap<String, String> create(DeleteScheduledTimerRequest deleteScheduledTimerRequest) {
        HashMap<String, String> params = new HashMap<>();

        // force is always sent, as "1" or "0".
        params.put(FORCE, deleteScheduledTimerRequest.isForce() ? "1" : "0");

        // timerId is added only when non-empty; a blank id leaves just the force key.
        if (!TextUtils.isEmpty(deleteScheduledTimerRequest.getTimerId())) {
            params.put(TIMER_ID, deleteScheduledTimerRequest.getTimerId());
        }
        
        return params;
    }

    /**
     * Returns a new empty map with zero initial capacity.
     */
    public static HashMap<String, String> create() {
        return new HashMap<>(0);
    }

}
