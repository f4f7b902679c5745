/*
 * Request for creating a reminder on a channel at a given time, with a zap number alongside the
 * channel id. Every setter returns this, so all three fields can be set in one chained expression.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class CreateReminderRequest {

    private String mChannelId;
    private long   mTime;
    private int    mZap;

    public String getChannelId() {
        return mChannelId;
    }

    public CreateReminderRequest setChannelId(String channelId) {
        mChannelId = channelId;
        return this;
    }

    public long getTime() {
        return mTime;
    }

    public CreateReminderRequest setTime(long time) {
        mTime = time;
        return this;
    }

    public int getZap() {
        return mZap;
    }

    public CreateReminderRequest setZap(int zap) {
        mZap = zap;
        return this;
    }
}
