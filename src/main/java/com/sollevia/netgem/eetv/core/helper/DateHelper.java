package com.sollevia.netgem.eetv.core.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * Server time is the device time minus the last difference measured from the box's Date header.
 */
public class DateHelper {

    private static volatile long sServerDeviceDateDifference = 0;

    /**
     * @param difference device time minus server time, in milliseconds
     */
    public static void setServerDeviceDateDifference(long difference) {
        sServerDeviceDateDifference = difference;
    }

    public static long getServerTimeMillis() {
        return System.currentTimeMillis() - sServerDeviceDateDifference;
    }

    public static Date getServerTime() {
        return new Date(getServerTimeMillis());
    }

    /**
     * Midnight of the given instant's day, in the default time zone.
     */
    public static long convertToStartOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
