/*
 * From the guide reached through home on a phone, sets a reminder at the box for channel One at
 * the start of the first row 1 programme tomorrow. It then asks for a reminder on that programme
 * in the app. The conflict dialog must let the older reminder be dropped for the new one, both at
 * the box and on the button.
 */
package com.sollevia.netgem.eetv.epg;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class ReminderConflictTest extends GuideTest {

    @Test
    public void clashOpensConflictDialogAndChoiceIsSent() throws Exception {
        openGuideFromHome();
        showTomorrow();
        final ButtonsFragment b = openProgramme(1, at(grid.getCurrentDateInMs()));
        Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        // a reminder already set at the box on the programme of channel One that overlaps it
        boxGet("/EPG/Reminders/remindEvent?channelId=ch-one&time=" + p.getStartTime().getTime() / 1000);
        assertTrue(boxGet("/EPG/Reminders/getList").contains("ch-one"));

        final StatesImageView reminder = b.getView().findViewById(R.id.reminder_btn);
        click(reminder);
        waitFor("conflict dialog", () -> b.getChildFragmentManager().findFragmentByTag("RemindersConflictDialogFragment") != null
                && ((DialogFragment) b.getChildFragmentManager().findFragmentByTag("RemindersConflictDialogFragment")).getDialog() != null);
        DialogFragment dialog = (DialogFragment) b.getChildFragmentManager().findFragmentByTag("RemindersConflictDialogFragment");
        ListView list = dialog.getDialog().findViewById(R.id.list);
        // Two rows: the reminder already set and the one just asked for.
        assertEquals(2, list.getAdapter().getCount());
        // tick the reminder already set: it goes, the new one is added
        list.performItemClick(onScreen(list.getChildAt(1)), 1, 1);
        click(dialog.getDialog().findViewById(R.id.confirm_button));
        // Polls the box until ch-two, the channel of the row 1 programme, is listed and ch-one is
        // not.
        waitFor("conflict resolved at the box", () -> boxGet("/EPG/Reminders/getList").contains("ch-two")
                && !boxGet("/EPG/Reminders/getList").contains("ch-one"));
        waitFor("reminder shown as set", () -> reminder.getState() == StatesImageView.State.ENABLED);
    }
}
