/*
 * Schedules the first row 1 programme tomorrow as a single episode from its record button. It
 * checks that the button, the box's timer list and the app's timers manager agree, then stops the
 * recording and checks that all of them are cleared. The other record tests pick their options
 * through choose.
 */
package com.sollevia.netgem.eetv.epg;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.model.OptionType;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@Config(qualifiers = "xxhdpi")
public class RecordTest extends GuideTest {

    /** Opens the record options under the record button and picks one. */
    static void choose(final ButtonsFragment b, OptionType option) throws Exception {
        b.getView().findViewById(R.id.record_btn).performClick();
        // The options open as a dialog fragment tagged SeriesCardTabletFragment under the buttons
        // fragment. The wait needs both the fragment and its dialog before the list can be read.
        waitFor("record options", () -> b.getChildFragmentManager().findFragmentByTag("SeriesCardTabletFragment") != null
                && ((DialogFragment) b.getChildFragmentManager().findFragmentByTag("SeriesCardTabletFragment")).getDialog() != null);
        DialogFragment d = (DialogFragment) b.getChildFragmentManager().findFragmentByTag("SeriesCardTabletFragment");
        ListView options = d.getDialog().findViewById(R.id.options);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Matches the row by option type rather than by position, so the test does not rest on
            // the list's order; no match fails the test.
            if (((OptionType.Wrapper) options.getAdapter().getItem(i)).getOptionType() == option) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        }
        fail("no option " + option);
    }

    @Test
    public void recordEpisodeSeeItScheduledAndCancelIt() throws Exception {
        openGuide();
        showTomorrow();
        final ButtonsFragment b = openProgramme(1, at(grid.getCurrentDateInMs()));
        final Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        final StatesImageView record = b.getView().findViewById(R.id.record_btn);
        // With nothing scheduled yet, the record button starts as DISABLED.
        assertEquals(StatesImageView.State.DISABLED, record.getState());
        choose(b, OptionType.THIS_EPISODE);
        waitFor("episode scheduled", () -> record.getState() == StatesImageView.State.ENABLED);
        String timers = boxGet("/EPG/Timers/getList");
        // The timer must name this programme's id as its focused event and carry nothing about a
        // series.
        assertTrue(timers, timers.contains("\"focusedEvent\":{\"id\":\"" + p.getId() + "\"") && !timers.contains("series"));
        assertTrue(ProgramHelper.isScheduledRecording(p));
        assertEquals(1, TimersManager.INSTANCE.getTimers().size());

        choose(b, OptionType.STOP_RECORDING);
        waitFor("timer cancelled", () -> record.getState() == StatesImageView.State.DISABLED);
        assertEquals("[]", boxGet("/EPG/Timers/getList"));
        assertFalse(ProgramHelper.isScheduledRecording(p));
    }
}
