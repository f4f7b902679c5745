package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.DateRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateRangeResponse {
    private static final String BIG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'+'mm:ss";
    private static final String SMALL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private String MinDate;
    private String MaxDate;

    public DateRange toDateRange() throws ParseException {
        DateRange dateRange = new DateRange();

        Date startDate;
        Date endDate;

        // The 'Z' format is tried first and the other is the fallback. If both fail, the second
        // ParseException leaves the method.
        try {
            // No time zone is set, so both formats parse in the device's default zone.
            startDate = new SimpleDateFormat(SMALL_DATE_FORMAT, Locale.getDefault()).parse(MinDate);
        } catch (ParseException ex) {
            startDate = new SimpleDateFormat(BIG_DATE_FORMAT, Locale.getDefault()).parse(MinDate);
        }

        try {
            endDate = new SimpleDateFormat(SMALL_DATE_FORMAT, Locale.getDefault()).parse(MaxDate);
        } catch (ParseException ex) {
            endDate = new SimpleDateFormat(BIG_DATE_FORMAT, Locale.getDefault()).parse(MaxDate);
        }

        dateRange.setStartDate(startDate);
        dateRange.setEndDate(endDate);

        return dateRange;
    }
}
