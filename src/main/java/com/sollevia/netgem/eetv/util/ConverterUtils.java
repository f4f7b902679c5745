/*
 * Turns dates, durations and device names into display text: relative day labels ("Today",
 * "Yesterday", "Tomorrow"), formatted dates, 24-hour clock times, hh:mm:ss durations, replay
 * availability counters and seek-bar progress. Most methods build one Calendar for now and one for
 * the given date, compare their fields and fall back to a SimpleDateFormat pattern with Locale.US.
 * Most formatters are created per call; the exception is the shared static time formatter behind
 * convertTimeToString. getTimeForCompanionScreen chains the others: it reads recording state
 * through ProgramHelper, labels the day with getCurrentChannelEpgHeaderTitleFromDate, and appends
 * the start time and a duration from convertSecondsInString. Methods that need string resources
 * but take no Context read it from EETVApplication.
 */
package com.sollevia.netgem.eetv.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConverterUtils {

    /**
     * Under Locale.US this gives an abbreviated weekday, the day number and an abbreviated month,
     * e.g. "Tue, 5 Mar".
     */
    private static final String DATE_FORMAT = "EEE, d MMM";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String TIME_FORMAT_LESS_THAN_1_HOUR = "mm:ss";
    private static final String TIME_FORMAT_PM_AM = "hh:mma";
    private static final String UNDEFINED = "??";

    private static final String FAVORITE_DATE_FORMAT = "yyyyMMdd";

    private static final String MONTH_FORMAT = "MMMM";
    private static final String YEAR_FORMAT = "yy";

    /**
     * Full weekday and full month name, e.g. "Tuesday 5 March"; used only by getDateForConflict.
     */
    private static final String DATE_FORMAT_REMINDER = "EEEE d MMMM";

    /**
     * Created once and reused by convertTimeToString, and therefore by
     * convertStartAndEndTimeToString. It formats in the default time zone at call time.
     */
    private static SimpleDateFormat dateFormatTime = new SimpleDateFormat(TIME_FORMAT, Locale.US);

    /**
     * Scales a dp value by the display density; the int cast truncates, so a result of 10.5 px
     * becomes 10.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Remaining replay availability is the catch-up validity in seconds from ReplayManager minus
     * the seconds since the program ended. Example: a validity of 604800 s for a program that
     * ended 86400 s ago leaves 518400 s, which is more than a day, so the result is 518400 / 86400
     * = "6d".
     */
    public static String convertDateToReplayTextView(Program program) {
        // This is negative while the program has not yet ended, which makes the remaining value
        // larger than the validity.
        long timeSinceEnd = (System.currentTimeMillis() - program.getEndTime().getTime()) / 1000;
        long value = 0;
        // Without catch-up information, value stays 0 and the method returns "??".
        if (ReplayManager.INSTANCE.getCatchupInformation() != null) {
            value = ReplayManager.INSTANCE.getCatchupInformation().getAppliedValidity() - timeSinceEnd;
        }

        String timeStr = "??";
        // Days are rounded down. Hours are rounded up by adding one, so 5400 s gives "2h". Minutes
        // are rounded down, so 90 s gives "1min" and 30 s gives "0min". Exactly 3600 s is not
        // greater than 3600, so it reaches the minute branch as "60min". Any value of zero or less
        // keeps "??".
        if (value > 24 * 3600) {
            timeStr = String.format(Locale.getDefault(), "%s%s", value / (24 * 3600), "d");
        } else if (value > 3600) {
            timeStr = String.format(Locale.getDefault(), "%s%s", (value / 3600) + 1, "h");
        } else if (value > 0) {
            timeStr = String.format(Locale.getDefault(), "%s%s", value / 60, "min");
        }
        return timeStr;
    }

    /**
     * Produces "Today, 14:30", "Yesterday, 14:30", "Tomorrow, 14:30" or, for any other day, "Tue,
     * 5 Mar, 14:30".
     */
    public static String convertDateToSeriesCardString(Date date) {
        SimpleDateFormat simpleDateFormat;

        StringBuilder dateAsString = new StringBuilder();
        Calendar today = GregorianCalendar.getInstance();
        Calendar thatDay = GregorianCalendar.getInstance();
        thatDay.setTime(date);

        // Yesterday and tomorrow are detected by a day-of-month difference of one within the same
        // month and year. A date on the last day of the previous month therefore falls through to
        // the formatted-date branch.
        if ((today.get(Calendar.DAY_OF_MONTH) == thatDay.get(Calendar.DAY_OF_MONTH)) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Today, ");
        } else if ((today.get(Calendar.DAY_OF_MONTH) - thatDay.get(Calendar.DAY_OF_MONTH) == 1) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Yesterday, ");
        } else if ((thatDay.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) == 1) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Tomorrow, ");
        } else {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            dateAsString.append(simpleDateFormat.format(thatDay.getTime())).append(", ");
        }

        // The HH:mm time is appended after whichever day branch ran.
        simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        dateAsString.append(simpleDateFormat.format(thatDay.getTime()));

        return dateAsString.toString();
    }

    /**
     * Uses the same day-label tests as convertDateToSeriesCardString but appends no time. The
     * result is "Today " with a trailing space, "Yesterday", "Tomorrow" or a date such as "Tue, 5
     * Mar".
     */
    public static String convertDateToConflictDialogDayString(Date date) {
        SimpleDateFormat simpleDateFormat;

        StringBuilder dateAsString = new StringBuilder();
        Calendar today = GregorianCalendar.getInstance();
        Calendar thatDay = GregorianCalendar.getInstance();
        thatDay.setTime(date);

        if ((today.get(Calendar.DAY_OF_MONTH) == thatDay.get(Calendar.DAY_OF_MONTH)) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Today ");
        } else if ((today.get(Calendar.DAY_OF_MONTH) - thatDay.get(Calendar.DAY_OF_MONTH) == 1) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Yesterday");
        } else if ((thatDay.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) == 1) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("Tomorrow");
        } else {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            dateAsString.append(simpleDateFormat.format(thatDay.getTime()));
        }

        return dateAsString.toString();
    }

    /**
     * Treats the Date's millisecond value as a duration, not a moment in time. 3,725,000 ms gives
     * "01:02:05" and 65,000 ms gives "01:05". Hours are not wrapped at 24, so 90 hours prints as
     * "90:00:00".
     */
    public static String convertToMostFittingTimeString(Date date) {
        long time = date.getTime();

        String mostFittingTime;
        // HOUR_IN_MILLIS is 3,600,000, so only durations of at least one hour get the hours field.
        if (time >= DateUtils.HOUR_IN_MILLIS) {
            mostFittingTime = String.format(Locale.US, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            mostFittingTime = String.format(Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
        }

        return mostFittingTime;
    }

    /**
     * Returns only the 24-hour clock time of the date in the default time zone, with a new
     * formatter per call.
     */
    public static String convertToHoursMinutesTimeString(Date date) {
        Calendar thatDay = GregorianCalendar.getInstance();
        thatDay.setTime(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        return simpleDateFormat.format(thatDay.getTime());
    }

    /**
     * Returns the whole seconds from startTime to endTime, truncated; the parameter order makes
     * the result negative if endTime is earlier.
     */
    private static int getDuration(@NonNull Date endTime, @NonNull Date startTime) {
        long nowTime = endTime.getTime() - startTime.getTime();
        return (int) (nowTime / 1000);
    }

    /**
     * Sets the SeekBar to the elapsed percentage of the start–end window, from 0 to 100. It is 100
     * once the window has passed and 0 before it starts.
     */
    public static void updateProgressBar(SeekBar progressBar, @NonNull Date endTime, @NonNull Date startTime) {

        Date currentTime = new Date();
        if (currentTime.before(endTime) && currentTime.after(startTime)) {
            int duration = getDuration(endTime, startTime);
            int elapsed = getDuration(currentTime, startTime);
            // Multiplying by 100L does the arithmetic in long before dividing, so a large elapsed
            // value cannot overflow int. Example: 1800 s elapsed of 3600 s gives 50. A zero
            // duration gives 0 instead of dividing by zero.
            int value = duration > 0 ? (int) (elapsed * 100L / duration) : 0;
            progressBar.setProgress(value);

        } else if (currentTime.after(endTime)) {
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * Short form, e.g. "1h 2min".
     */
    public static String convertSecondsInString(int totalSeconds) {
        return convertSecondsInString(totalSeconds, false);
    }

    /**
     * @param totalSeconds the total duration in seconds
     * @param longFormat   set to false for 'h' and 'min' abbreviations
     * @return the duration as text
     */
    public static String convertSecondsInString(int totalSeconds, boolean longFormat) {
        // Builds the hours part first and then the minutes from what remains; seconds under a
        // minute are dropped. Example: 3725 s gives 1 hour and 125 s left, which is 2 minutes, so
        // "1h 2min", or "1 hour 2 minutes" with longFormat. Input under 60 s returns an empty
        // string.
        StringBuilder sb = new StringBuilder();
        int watchedTime = totalSeconds;

        if (totalSeconds >= 3600) {
            int hours = totalSeconds / 3600;
            watchedTime = totalSeconds - hours * 3600;

            String hoursSuffix = "h";
            if (longFormat) {
                hoursSuffix = hours > 1 ? " hours" : " hour";
            }
            // The space after the hours is always added, so whole hours with no minutes end in a
            // space, e.g. 7200 s gives "2h ".
            hoursSuffix += " ";
            sb.append(String.valueOf(hours)).append(hoursSuffix);
        }
        int minutes = watchedTime / 60;
        if (minutes != 0) {
            String minutesSuffix = "min";
            if (longFormat) {
                minutesSuffix = minutes > 1 ? " minutes" : " minute";
            }
            sb.append(String.valueOf(minutes)).append(minutesSuffix);
        }
        return sb.toString();
    }

    /**
     * Returns a section title from string resources. The tests run in order and the first match
     * wins: today, yesterday, tomorrow, same week, next week, same month, next month. A date in
     * another year gets the month name plus an apostrophe and two-digit year; a remaining date in
     * the same year gets the month name alone. Every week test also requires the same month, so a
     * week spanning two months is labelled by month. Past days in the current week or month also
     * get the "this week" or "this month" title.
     */
    public static String getTitleFromDate(Context context, Date date) {
        Calendar today = GregorianCalendar.getInstance();
        Calendar thatDay = GregorianCalendar.getInstance();
        thatDay.setTime(date);

        int todayYear = today.get(Calendar.YEAR);
        int thatDayYear = thatDay.get(Calendar.YEAR);

        int todayMonth = today.get(Calendar.MONTH);
        int thatDayMonth = thatDay.get(Calendar.MONTH);

        int todayWeek = today.get(Calendar.WEEK_OF_YEAR);
        int thatDayWeek = thatDay.get(Calendar.WEEK_OF_YEAR);

        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int thatDayDay = thatDay.get(Calendar.DAY_OF_MONTH);

        String res;

        if ((todayDay == thatDayDay) && (todayMonth == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getResources().getString(R.string.today_date_text);

        } else if (todayDay - thatDayDay == 1 && (todayMonth == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getString(R.string.yesterday_date_text);
        } else if (thatDayDay - todayDay == 1 && (todayMonth == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getString(R.string.tomorrow_date_text);
        } else if ((todayWeek == thatDayWeek) && (todayMonth == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getString(R.string.this_week_date_text);
        } else if ((todayWeek + 1 == thatDayWeek) && (todayMonth == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getString(R.string.next_week_date_text);
        } else if (todayMonth == thatDayMonth && (todayYear == thatDayYear)) {
            res = context.getString(R.string.this_month_date_text);
        } else if ((todayMonth + 1 == thatDayMonth) && (todayYear == thatDayYear)) {
            res = context.getString(R.string.next_month_date_text);
        } else if (todayYear != thatDayYear) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YEAR_FORMAT, Locale.US);
            res = getMonthStringFormat(thatDay) + " '" + simpleDateFormat.format(thatDay.getTime());
        } else {
            res = getMonthStringFormat(thatDay);
        }
        return res;
    }

    /**
     * Full English month name, e.g. "March".
     */
    private static String getMonthStringFormat(Calendar thatDay) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_FORMAT, Locale.US);
        return simpleDateFormat.format(thatDay.getTime());
    }

    /**
     * Unlike the field comparisons above, this uses DateUtils.isToday and areSameDays on
     * day-of-year. Yesterday and tomorrow are therefore recognised across month and year
     * boundaries. Other days are formatted as e.g. "Tue, 5 Mar".
     */
    public static String getCurrentChannelEpgHeaderTitleFromDate(Date date) {
        Context context = EETVApplication.getContext();
        String res;

        if (DateUtils.isToday(date.getTime())) {
            res = context.getString(R.string.today_date_text);
        } else {
            // The same Calendar is first moved back one day to test yesterday, then moved forward
            // two days to test tomorrow.
            Calendar yesterdaysDate = Calendar.getInstance();
            yesterdaysDate.add(Calendar.DAY_OF_YEAR, -1);
            Calendar widgetSelectedDate = Calendar.getInstance();
            widgetSelectedDate.setTime(date);

            if (areSameDays(yesterdaysDate, widgetSelectedDate)) {
                res = context.getString(R.string.yesterday_date_text);
            } else {
                yesterdaysDate.add(Calendar.DAY_OF_YEAR, 2);  // set date to tomorrow
                if (areSameDays(yesterdaysDate, widgetSelectedDate)) {
                    res = context.getString(R.string.tomorrow_date_text);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                    res = simpleDateFormat.format(date);
                }
            }
        }

        return res;
    }

    /**
     * Builds a line such as "Today, 20:00 (1h 30min)" or "Tue, 5 Mar at 20:00 (1h 30min)". The
     * duration is chosen in this order: the replay length for a replay that is not live, the
     * recording length for a recorded non-live program, the program length for a live one, the
     * recording length for a partial recording not currently recording, and otherwise the program
     * length.
     */
    public static String getTimeForCompanionScreen(Program program, boolean withRecordingInfos) {
        Context context = EETVApplication.getContext();
        Recording recording = ProgramHelper.getRecordingFromProgram(program);
        Recording replay = ProgramHelper.getReplayFromProgram(program);

        boolean hasRecording = recording != null;
        // Each recording-based flag includes hasRecording, so the branches that call
        // recording.getDuration() are reached only when a recording object was found.
        boolean isRecording = ProgramHelper.isRecording(program) && hasRecording;
        // A series recording counts as recorded only while the program is not currently recording.
        boolean isSeriesRecording = ProgramHelper.isSeriesRecorded(program) && !isRecording;
        boolean isRecorded = (ProgramHelper.isFullyRecorded(program) || isSeriesRecording) && hasRecording;
        boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program) && hasRecording;
        ProgramHelper.isCatchup(program);
        boolean isReplay = ProgramHelper.isReplay(program);
        boolean isLive = ProgramHelper.isLive(program);

        String date = getCurrentChannelEpgHeaderTitleFromDate(program.getStartTime());
        int durationInSecond;

        if (isReplay && !isLive) {
            durationInSecond = replay.getDuration();
        } else if (isRecorded && !isLive) {
            durationInSecond = recording.getDuration();
        } else if (isLive) {
            durationInSecond = program.getDurationInSeconds();
        } else if (isPartiallyRecorded && !isRecording) {
            durationInSecond = recording.getDuration();
        } else {
            durationInSecond = program.getDurationInSeconds();
        }

        String progressInfos;
        // The day label is compared with the same resource strings that
        // getCurrentChannelEpgHeaderTitleFromDate returns. "Today" and "Yesterday" are joined with
        // a comma; "Tomorrow" and formatted dates are joined with "at".
        if (date.equals(context.getString(R.string.today_date_text)) || date.equals(context.getString(R.string.yesterday_date_text))) {
            if (withRecordingInfos) {
                progressInfos = String.format("%s, %s (%s)", date, convertTimeToString(program.getStartTime()), convertSecondsInString(durationInSecond));
            } else {
                progressInfos = String.format("%s, %s", date, convertTimeToString(program.getStartTime()));
            }
        } else {
            if (withRecordingInfos) {
                progressInfos = String.format("%s at %s (%s)", date, convertTimeToString(program.getStartTime()), convertSecondsInString(durationInSecond));
            } else {
                progressInfos = String.format("%s at %s", date, convertTimeToString(program.getStartTime()));
            }
        }

        return progressInfos;
    }

    /**
     * Returns two lines, the day label and then the HH:mm time, e.g. "Today\n20:00". There is no
     * tomorrow case, so future days show the formatted date.
     */
    public static String getRequestTimeStringFromDate(Date date) {
        Context context = EETVApplication.getContext();
        String res;

        if (DateUtils.isToday(date.getTime())) {
            res = context.getString(R.string.today_date_text);
        } else {
            Calendar yesterdaysDate = Calendar.getInstance();
            yesterdaysDate.add(Calendar.DAY_OF_YEAR, -1);
            Calendar widgetSelectedDate = Calendar.getInstance();
            widgetSelectedDate.setTime(date);

            if (areSameDays(yesterdaysDate, widgetSelectedDate)) {
                res = context.getString(R.string.yesterday_date_text);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                res = simpleDateFormat.format(date);
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        res = res + "\n" + simpleDateFormat.format(date);
        return res;
    }

    /**
     * Compares the calendar day only, by year and day-of-year, ignoring the time of day.
     */
    private static boolean areSameDays(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Uses the shared static 24-hour formatter rather than creating one per call.
     */
    public static String convertTimeToString(Date date) {
        return dateFormatTime.format(date);
    }

    public static String convertStartAndEndTimeToString(Date startTime, Date endTime) {
        return convertTimeToString(startTime) + " - " + convertTimeToString(endTime);
    }

    /**
     * Adds a possessive "TV" suffix. "Bedroom TV" is returned unchanged, "Kids" becomes "Kids' TV"
     * and "Lounge" becomes "Lounge'S TV". The "TV" test is case-sensitive, while the "S" test
     * upper-cases the name first.
     */
    public static String setPersonalNameFormat(String deviceName) {

        if (deviceName.endsWith("TV")) {
            return deviceName;

        } else if (deviceName.toUpperCase().endsWith("S")) {
            return String.format(Locale.getDefault(), "%s' TV", deviceName);

        } else {
            return String.format(Locale.getDefault(), "%s'S TV", deviceName);
        }
    }

    public static Spanned fromHtml(final String html) {
        final Spanned info;
        // The flag overload of Html.fromHtml exists from API 24 (N) onward; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            info = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            info = Html.fromHtml(html);
        }

        return info;
    }


    /**
     * Gives lowercase "today" or "tomorrow" for use inside a sentence, or otherwise a full date
     * such as "Tuesday 5 March". Past dates, including yesterday, get the full date. Tomorrow uses
     * the same-month day-of-month test, so the first day of next month is shown as a full date.
     */
    public static String getDateForConflict(Date time) {
        Calendar today = GregorianCalendar.getInstance();
        Calendar thatDay = GregorianCalendar.getInstance();
        thatDay.setTime(time);


        StringBuilder dateAsString = new StringBuilder();
        SimpleDateFormat simpleDateFormat;
        if ((today.get(Calendar.DAY_OF_MONTH) == thatDay.get(Calendar.DAY_OF_MONTH)) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("today");

        } else if ((thatDay.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) == 1) &&
                (today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) &&
                (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR))) {
            dateAsString.append("tomorrow");

        } else {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_REMINDER, Locale.US);
            dateAsString.append(simpleDateFormat.format(thatDay.getTime()));
        }
        return dateAsString.toString();
    }

}
