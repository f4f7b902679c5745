package com.sollevia.netgem.eetv.epg;

import android.view.View;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.model.Epg;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.*;

@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class GuidePhoneTest extends GuideTest {

    /**
     * Compares the details panel with the programme handed to the buttons fragment. The title must
     * be its name and the date its start and end as hours and minutes in the default locale, e.g.
     * 20:00 - 21:00. The record and info buttons must both be visible.
     */
    static void assertDetails(ButtonsFragment b, View details) {
        Program p = b.getArguments().getParcelable("ARG_PROGRAM");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(p.getName(), ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals(hm.format(p.getStartTime()) + " - " + hm.format(p.getEndTime()), ((TextView) details.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, b.getView().findViewById(R.id.record_btn).getVisibility());
        assertEquals(View.VISIBLE, b.getView().findViewById(R.id.info_btn).getVisibility());
    }

    @Test
    public void guideShowsChannelsDaysAndProgrammeDetails() throws Exception {
        openGuideFromHome();
        Epg epg = EpgManager.getInstance().getEpg();
        assertEquals("One", epg.getChannel(0).getName());
        assertEquals("Two HD", epg.getChannel(1).getName());
        // the programme on now is marked live
        Program onNow = null;
        // Keeps the last live programme found; the assertion below needs only one.
        for (Program p : epg.getPrograms(0)) if (ProgramHelper.isLive(p)) onNow = p;
        assertNotNull(onNow);

        // the programme on five minutes from now (those further left may be over, and offer no record)
        ButtonsFragment b = openProgramme(0, at(System.currentTimeMillis() + 300000L));
        assertDetails(b, onScreen(details().getView()));
        activity.onBackPressed();

        // another day: its programmes are loaded, and they offer a reminder
        showTomorrow();
        // Row 2 at the very start of tomorrow, so the tapped programme lies in the future: it
        // offers a reminder and hides the live button.
        b = openProgramme(2, at(grid.getCurrentDateInMs()));
        assertDetails(b, details().getView());
        assertEquals(View.VISIBLE, b.getView().findViewById(R.id.reminder_btn).getVisibility());
        assertEquals(View.GONE, b.getView().findViewById(R.id.live_btn).getVisibility());
    }
}
