/*
 * Holds the single timer id for a one-timer lookup; the setter returns this for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class GetTimerRequest {
    private String timerId;

    public String getTimerId() {
        return timerId;
    }

    public GetTimerRequest setTimerId(String timerId) {
        this.timerId = timerId;
        return this;
    }
}
