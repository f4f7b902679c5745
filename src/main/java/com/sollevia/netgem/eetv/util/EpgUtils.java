/*
 * Formats epoch-millisecond timestamps as a 24-hour time or a full weekday name, using two
 * formatters created once at class load with the default locale then in effect.
 */
package com.sollevia.netgem.eetv.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpgUtils {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat WEEK_DAY_FORMAT = new SimpleDateFormat("EEEE", Locale.getDefault());

    public static String getShortTime(long date){
        return DATE_FORMAT.format(new Date(date));
    }

    public static String getWeekdayName(long date){
        return WEEK_DAY_FORMAT.format(new Date(date));
    }
}
