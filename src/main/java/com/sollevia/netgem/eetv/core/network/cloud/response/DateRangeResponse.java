package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.DateRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateRangeResponse {
    private static final String BIG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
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
            // The 'Z' format is read in UTC; the other takes its zone from the offset in the text.
            startDate = parseUtc(MinDate);
        } catch (ParseException ex) {
            startDate = parseOffset(MinDate);
        }

        try {
            endDate = parseUtc(MaxDate);
        } catch (ParseException ex) {
            endDate = parseOffset(MaxDate);
        }

        dateRange.setStartDate(startDate);
        dateRange.setEndDate(endDate);

        return dateRange;
    }

    private static Date parseUtc(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SMALL_DATE_FORMAT, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value);
    }

    private static Date parseOffset(String value) throws ParseException {
        // The 'Z' pattern reads "+0100" but not "+01:00", so the colon of the offset is taken out.
        return new SimpleDateFormat(BIG_DATE_FORMAT, Locale.getDefault()).parse(value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
    }
}
