/*
 * Date helpers: formatters with a fixed locale shared as static fields, checks that compare a date
 * with the current moment by formatting both as strings, and printers for Joda DateTime and
 * Duration values.
 */
package com.sollevia.netgem.eetv.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class DateUtil {

    private static final String DATE_FORMAT_CLOUD_API = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Two single quotes are a literal apostrophe in SimpleDateFormat, so this prints the full
     * month name, a space, an apostrophe and the two-digit year.
     */
    private static final String DATE_FORMAT_MY_TV = "MMMM ''yy";
    private static final String DATE_FORMAT_MY_TV_MONTH = "MMMM";
    private static final String DATE_FORMAT_LOCAL_CONTENT = "EEE dd MMM - HH:mm";
    private static final String DATE_FORMAT_FOR_TIMER = "yyyyMMdd";

    /**
     * Locale.US keeps month and day names in English whatever the device locale is.
     */
    public static SimpleDateFormat dateFormatCloudApi = new SimpleDateFormat(DATE_FORMAT_CLOUD_API, Locale.US);
    public static SimpleDateFormat dateFormatMyTv = new SimpleDateFormat(DATE_FORMAT_MY_TV, Locale.US);
    public static SimpleDateFormat dateFormatMyTvMonth = new SimpleDateFormat(DATE_FORMAT_MY_TV_MONTH, Locale.US);
    public static SimpleDateFormat dateFormatLocalContent = new SimpleDateFormat(DATE_FORMAT_LOCAL_CONTENT, Locale.US);
    public static SimpleDateFormat dateFormatForTimer = new SimpleDateFormat(DATE_FORMAT_FOR_TIMER, Locale.US);

    public static boolean isToday(Date d) {
        // Formatting both dates as yyyyMMdd in the default time zone makes any two instants on the
        // same calendar day equal, however many hours apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date todayDate = new Date();
        String thisDate = sdf.format(todayDate);
        String currentDate = sdf.format(d);
        return thisDate.equals(currentDate);
    }

    public static boolean isThisMonth(Date d) {
        // Only year and month are compared, so the same month of another year does not match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date todayDate = new Date();
        String thisDate = sdf.format(todayDate);
        String currentDate = sdf.format(d);
        return thisDate.equals(currentDate);
    }

    public static boolean isThisYear(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date todayDate = new Date();
        String thisDate = sdf.format(todayDate);
        String currentDate = sdf.format(d);
        return thisDate.equals(currentDate);
    }

    public static String printDateDefault(DateTime dateTime) {
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime);
    }


    public static String printDurationDefault(Duration duration) {
        String durationString;

        if (duration == null) {
            durationString = "";
        } else {
            // Duration.toPeriod fills only time fields, so a long duration prints as hours,
            // minutes and seconds, never days, in Joda's default English words.
            PeriodFormatter periodFormat = PeriodFormat.getDefault();
            durationString = periodFormat.print(duration.toPeriod());
        }

        return durationString;
    }

    public static String printTrimmedDateForTimer(Date date) {
        return dateFormatForTimer.format(date);
    }
}
