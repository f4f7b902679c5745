package com.sollevia.netgem.eetv.core.model;

import java.util.Date;

/**
 * Start and end of the top trending event of a channel.
 */
public class TrendingEvent {

    private final Date mStartTime;
    private final Date mEndTime;

    public TrendingEvent(Date startTime, Date endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }
}
