/*
 * Computes the previous evening's prime-time window, 19:00 to 23:00 local, and stores it in a map
 * that init() fills. init() must run before getPrimetimeStart or getPrimetimeEnd, which read that
 * map. The day used is 24 hours before now, moved back one more day when that moment falls before
 * 04:00. The last-night methods build a separate 19:00 to 22:30 window for the previous calendar
 * day with Joda-Time.
 */
package com.sollevia.netgem.eetv.core.manager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Singleton Manager class for dealing with primetime calculation
 */
public enum PrimeTimeManager {
    INSTANCE;

    public static final String START_BEFORE = "startBefore";
    public static final String END_AFTER = "endAfter";
    public static final String FILTER = "filter";
    public static final long FULLDAY = 86400000; // in ms
    /**
     * As seconds of the day these values are 19:00, 23:00 and 21:00, the same hours as the arrays
     * below; only the arrays are used for the window here.
     */
    public static final int PRIMETIME_MINHOUR = 68400; // in seconds
    public static final int PRIMETIME_MAXHOUR = 82800; // in seconds
    public static final int PRIMETIME_FOCUS_HOUR = 75600; // in seconds
    public static final int PRIMETIME_MINLENGTH = 20 * 60;
    public static final int PRIMETIME_HOUR_LIMIT = 4;
    public static final int[] PRIMETIME_START_ARRAY = {19, 0, 0};
    public static final int[] PRIMETIME_END_ARRAY = {23, 0, 0};
    public static final int[] PRIMETIME_FOCUS_HOUR_START_ARRAY = {21, 0, 0};
    public static final Duration minLastNightDuration = Duration.standardMinutes(15);
    /**
     * Filled by init() with START_BEFORE and END_AFTER dates; until then it is null.
     */
    private Map<String, Date> mRangeMap;

    public void init() {
        mRangeMap = getPrimeTimeRange();
    }

    public long getYesterdayDate() {
        // Subtracts a fixed 24 hours rather than a calendar day.
        return System.currentTimeMillis() - FULLDAY;
    }

    public long getPrimetimeStart() {
        return mRangeMap.get(PrimeTimeManager.START_BEFORE).getTime();
    }

    public long getPrimetimeEnd() {
        return mRangeMap.get(PrimeTimeManager.END_AFTER).getTime();
    }

    public DateTime getLastNightStartTime() {
        // withMillisOfDay(0) moves to midnight of the previous calendar day before the hour is
        // set, giving 19:00:00.000.
        return DateTime.now().minusDays(1).withMillisOfDay(0).withHourOfDay(19);
    }

    public DateTime getLastNightEndTime() {
        return DateTime.now().minusDays(1).withMillisOfDay(0).withHourOfDay(22).withMinuteOfHour(30);
    }

    private Map<String, Date> getPrimeTimeRange() {
        Date yesterday = new Date(getYesterdayDate());
        // At 02:30 on day D, yesterday is D-1 02:30, and since 2 < 4 the window moves to D-2. At
        // 20:00 on day D the window stays on D-1.
        if (yesterday.getHours() < PrimeTimeManager.PRIMETIME_HOUR_LIMIT) {
            yesterday = new Date(yesterday.getTime() - FULLDAY);
        }
        Map<String, Date> rangeMap = new HashMap<>();
        Date start = new Date(yesterday.getTime());
        Date end = new Date(yesterday.getTime());
        // The setters change hours, minutes and seconds but keep the milliseconds of the current
        // time, so both dates carry the same leftover 0–999 ms.
        start.setHours(PRIMETIME_START_ARRAY[0]);
        start.setMinutes(PRIMETIME_START_ARRAY[1]);
        start.setSeconds(PRIMETIME_START_ARRAY[2]);
        rangeMap.put(PrimeTimeManager.START_BEFORE, start);
        end.setHours(PRIMETIME_END_ARRAY[0]);
        end.setMinutes(PRIMETIME_END_ARRAY[1]);
        end.setSeconds(PRIMETIME_END_ARRAY[2]);
        rangeMap.put(PrimeTimeManager.END_AFTER, end);
        return rangeMap;
    }
}
