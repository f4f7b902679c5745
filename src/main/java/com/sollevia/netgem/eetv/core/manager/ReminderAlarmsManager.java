/*
 * Schedules a single broadcast alarm for the reminder whose snooze time sorts first, skipping the
 * program stored as the last reminder shown. refresh first cancels the earlier alarm, then reads
 * RemindersManager's live list, sorts it, picks a reminder and sets an RTC alarm at that
 * reminder's start time. Android matches PendingIntents by action and request code but not by
 * extras, so the intent built with a null program still cancels the one built with a real program.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Reminder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReminderAlarmsManager {

    public static final String BROADCAST_ACTION_SHOW_REMINDER = "BROADCAST_ACTION_SHOW_REMINDER";
    public static final String ARG_PROGRAM_BUNDLE = "ARG_PROGRAM_BUNDLE";
    public static final String ARG_PROGRAM = "ARG_PROGRAM";
    /**
     * Created eagerly when the class loads.
     */
    private static ReminderAlarmsManager ourInstance = new ReminderAlarmsManager();
    /**
     * Compares snooze times directly, so a reminder with a null snooze time throws during the
     * sort.
     */
    private Comparator<Reminder> mReminderComparator;
    /**
     * Program of the reminder shown last; refresh never schedules a reminder whose program equals
     * it.
     */
    private Program mLasReminder;

    public static ReminderAlarmsManager getInstance() {
        return ourInstance;
    }

    private ReminderAlarmsManager() {
        mReminderComparator = new Comparator<Reminder>() {
            @Override
            public int compare(Reminder f1, Reminder f2) {
                return f1.getSnoozeTime().compareTo(f2.getSnoozeTime());
            }
        };
    }

    /**
     * Cancels the pending reminder alarm and schedules one for the next reminder other than the last shown one.
     */
    public void refresh(Context context) {

        // Get global AlarmManager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Unregister old alarm
        Intent intent = createIntent(null);
        PendingIntent pendingIntent = createPendingIntent(context, intent);
        // Cancelled before any check, so an empty reminder list leaves no alarm pending.
        alarmManager.cancel(pendingIntent);

        // Get current server time
        DateHelper.getServerTime();

        // Get all reminders
        List<Reminder> allReminders = RemindersManager.INSTANCE.getReminders();
        // The sort below reorders RemindersManager's own list in place, since getReminders returns
        // it without copying.
        if (!allReminders.isEmpty()) {

            // Sort by snooze time
            Collections.sort(allReminders, mReminderComparator);

            // Find the closest reminder other than the last one
            int counter = 0;
            // For sorted reminders [A, A, B] where A is the last program, counter moves to 2 and B
            // is chosen; if every reminder is A, the loop stops at the end and the check below
            // schedules nothing.
            Reminder mostClosely = allReminders.get(counter);
            while (mostClosely.getProgram().equals(mLasReminder) && counter + 1 < allReminders.size()) {
                counter++;
                mostClosely = allReminders.get(counter);
            }

            if (!mostClosely.getProgram().equals(mLasReminder)) {
                // Schedule alarm
                intent = createIntent(mostClosely.getProgram());
                pendingIntent = createPendingIntent(context, intent);
                // The trigger time comes from the start time, not the snooze time used for
                // sorting; RTC does not wake a sleeping device.
                alarmManager.set(AlarmManager.RTC, mostClosely.getStartTime().getTime(), pendingIntent);
            }
        }
    }

    private Intent createIntent(Program program) {
        // Create intent
        Intent intent = new Intent(BROADCAST_ACTION_SHOW_REMINDER);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PROGRAM, program);
        intent.putExtra(ARG_PROGRAM_BUNDLE, bundle);
        return intent;
    }

    private PendingIntent createPendingIntent(Context context, Intent intent) {
        // Request code 0 plus FLAG_CANCEL_CURRENT replaces any matching pending broadcast, so at
        // most one reminder alarm exists at a time.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void setLasReminder(Program currentReminder) {
        this.mLasReminder = currentReminder;
    }

    public Program getmLasReminder() {
        return mLasReminder;
    }
}
