/*
 * Fills both tuners at the box at the start time of the first row 1 programme tomorrow, then asks
 * to record that programme from the guide. It checks that the conflict dialog lists the clashing
 * recordings and that dropping the one on channel One is sent to the box.
 */
package com.sollevia.netgem.eetv.epg;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.model.OptionType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@Config(qualifiers = "xxhdpi")
public class RecordConflictTest extends GuideTest {

    @Test
    public void clashOpensConflictDialogAndChoiceIsSent() throws Exception {
        openGuide();
        showTomorrow();
        final ButtonsFragment b = openProgramme(1, at(grid.getCurrentDateInMs()));
        Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        // The box API takes times in seconds, so the millisecond start is divided by 1000.
        long at = p.getStartTime().getTime() / 1000;
        // both tuners already taken at that time
        boxGet("/EPG/Timers/recordEvent?channelId=ch-one&time=" + at);
        boxGet("/EPG/Timers/recordEvent?channelId=ch-three&time=" + at);
        // Splitting on the key counts its occurrences: two timers give three pieces, so the length
        // less one is 2.
        assertEquals(2, boxGet("/EPG/Timers/getList").split("\"focusedEvent\"").length - 1);

        RecordTest.choose(b, OptionType.THIS_EPISODE);
        waitFor("conflict dialog", () -> b.getChildFragmentManager().findFragmentByTag("RecordingsConflictDialogFragment") != null
                && ((DialogFragment) b.getChildFragmentManager().findFragmentByTag("RecordingsConflictDialogFragment")).getDialog() != null);
        final DialogFragment dialog = (DialogFragment) b.getChildFragmentManager().findFragmentByTag("RecordingsConflictDialogFragment");
        ListView list = dialog.getDialog().findViewById(R.id.scheduled_recordings_list);
        // Three rows: the two timers set above and the recording just asked for.
        assertEquals(3, list.getAdapter().getCount());
        // drop the recording on channel One to make room for the new one
        int one = -1;
        for (int i = 0; i < 3; i++) {
            if ("ch-one".equals(((com.sollevia.netgem.eetv.core.model.ConflictRecording) list.getAdapter().getItem(i)).getChannelId())) one = i;
        }
        list.performItemClick(list.getAdapter().getView(one, null, list), one, one);
        dialog.getDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // Idles the main looper a tenth of a second per turn so the app's request can go out. It
        // passes once ch-one is gone from the box's timers while ch-two and ch-three remain.
        waitFor("clash resolved at the box", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String timers = boxGet("/EPG/Timers/getList");
            return !timers.contains("\"channelId\":\"ch-one\"") && timers.contains("\"channelId\":\"ch-two\"")
                    && timers.contains("\"channelId\":\"ch-three\"");
        });
        waitFor("dialog closed", () -> dialog.getDialog() == null || !dialog.isAdded());
    }
}
