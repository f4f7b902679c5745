/*
 * Sets a reminder on the first row 1 programme tomorrow and checks that the box and the reminders
 * manager each hold it. It then fires the alarm the reminder scheduled and waits for the reminder
 * dialog. A second click deletes the reminder, after which the box list must be empty.
 */
package com.sollevia.netgem.eetv.epg;

import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import android.app.AlarmManager;
import android.content.Context;

import com.sollevia.netgem.eetv.core.model.Program;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "xxhdpi")
public class ReminderTest extends GuideTest {

    @Test
    public void setListAndDeleteReminder() throws Exception {
        openGuide();
        showTomorrow();
        ButtonsFragment b = openProgramme(1, at(grid.getCurrentDateInMs()));
        final StatesImageView reminder = b.getView().findViewById(R.id.reminder_btn);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        assertEquals(StatesImageView.State.DISABLED, reminder.getState());
        reminder.performClick();
        waitFor("reminder set", () -> reminder.getState() == StatesImageView.State.ENABLED);
        assertTrue(boxGet("/EPG/Reminders/getList"), boxGet("/EPG/Reminders/getList").contains("\"channelId\":\"ch-two\""));
        assertEquals(1, RemindersManager.INSTANCE.getReminders().size());
        // the alarm set for its start shows the reminder on the screen
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must trigger exactly at the programme's start, in epoch milliseconds.
        assertEquals(p.getStartTime().getTime(), alarm.triggerAtTime);
        // Sends the alarm's pending intent at once instead of waiting for the start; the app then
        // adds a fragment tagged dialog followed by the programme id.
        alarm.operation.send();
        waitFor("reminder shown", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog" + p.getId()) != null);
        // A second click on a set reminder removes it.
        reminder.performClick();
        waitFor("reminder deleted", () -> reminder.getState() == StatesImageView.State.DISABLED);
        assertEquals("[]", boxGet("/EPG/Reminders/getList"));
    }
}
