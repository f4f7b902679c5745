/*
 * Plain holder of the EPG's first and last dates. Only the end date has a getter.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.Date;

/**
 * First and last date the EPG covers.
 */
public class DateRange {

    private Date mStartDate;
    private Date mEndDate;

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }
}
