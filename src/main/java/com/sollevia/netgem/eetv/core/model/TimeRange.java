/*
 * Mutable start and end date pair set through two setters; no order between start and end is
 * checked.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.Date;

/**
 * A start and end date.
 */
public class TimeRange {

    private Date mStart;
    private Date mEnd;

    public void setStart(Date start) {
        mStart = start;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }
}
