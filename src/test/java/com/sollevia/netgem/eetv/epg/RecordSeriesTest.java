/*
 * Records a whole series from tomorrow's guide around midday and checks that the box holds a
 * series timer under the programme's name. It also checks that each later episode of that series
 * on the channel counts as a scheduled series recording. It then stops the series through its
 * confirmation dialog and waits until the box has no timers and the button is disabled again.
 */
package com.sollevia.netgem.eetv.epg;

import android.support.v4.app.DialogFragment;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.model.OptionType;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@Config(qualifiers = "xxhdpi")
public class RecordSeriesTest extends GuideTest {

    @Test
    public void recordWholeSeriesAndCancelIt() throws Exception {
        openGuide();
        showTomorrow();
        // tomorrow at midday, as the guide's arrows scroll: a series there has later episodes the same day, whatever the time now
        long midday = DateHelper.convertToStartOfDay(grid.getCurrentDateInMs()) + 12 * 3600000L;
        // The frame after the scroll lets the grid apply it while drawing, before at(midday) works
        // out the tap position.
        grid.scrollToDate(midday, 400);
        frame();
        final ButtonsFragment b = openProgramme(1, at(midday));
        Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        final StatesImageView record = b.getView().findViewById(R.id.record_btn);
        RecordTest.choose(b, OptionType.SERIES);
        // A series shows the record button as EDIT, where a single episode shows ENABLED.
        waitFor("series scheduled", () -> record.getState() == StatesImageView.State.EDIT);
        String timers = boxGet("/EPG/Timers/getList");
        assertTrue(timers, timers.contains("\"repeat\":\"series\"") && timers.contains("\"name\":\"" + p.getName() + "\""));
        // every later episode of that series on the channel shows as recorded in the guide
        int episodes = 0;
        for (Program q : EpgManager.getInstance().getEpg().getPrograms(1)) {
            if (p.getSerieId().equals(q.getSerieId()) && q.getStartTime().after(p.getStartTime())) {
                assertTrue(ProgramHelper.isScheduledSeriesRecording(q));
                episodes++;
            }
        }
        assertTrue(episodes > 0);

        // stopping a series asks first
        RecordTest.choose(b, OptionType.STOP_RECORDING);
        waitFor("confirmation", () -> b.getChildFragmentManager().findFragmentByTag("InformationDialogFragment") != null
                && ((DialogFragment) b.getChildFragmentManager().findFragmentByTag("InformationDialogFragment")).getDialog() != null);
        ((DialogFragment) b.getChildFragmentManager().findFragmentByTag("InformationDialogFragment")).getDialog()
                .findViewById(R.id.dialog_button_confirm).performClick();
        // An empty timer list reads back from the box as the JSON text [].
        waitFor("series cancelled at the box", () -> "[]".equals(boxGet("/EPG/Timers/getList")));
        waitFor("series no longer shown", () -> record.getState() == StatesImageView.State.DISABLED);
    }
}
