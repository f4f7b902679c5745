package com.sollevia.netgem.eetv.epg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.CurrentChannelEpgFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

public class CurrentChannelGuideTest extends StandInTest {

    @Test
    public void currentChannelGuideListsDaysUnderStickyHeaders() throws Exception {
        pair();
        Program live = CoreManager.getInstance().getLiveApi().getCurrentProgram().getInfo().getEvent().toProgram();
        final FragmentActivity a = Robolectric.buildActivity(CompanionScreenActivity.class,
                CompanionScreenActivity.makeIntent(context(), live)).setup().get();
        waitFor("current channel guide", () -> a.getSupportFragmentManager().findFragmentByTag("CurrentChannelEpgFragment") != null);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("CurrentChannelEpgFragment");
        Field field = CurrentChannelEpgFragment.class.getDeclaredField("mAdapter");
        field.setAccessible(true);
        final CurrentChannelEpgAdapter adapter = (CurrentChannelEpgAdapter) field.get(f);
        // Waits for more than three items, so the list holds more than one header and the live row
        // before positions are checked.
        waitFor("programmes of channel One", () -> adapter.getItemCount() > 3);
        // a day header first, then the programme on now and the ones after it on the same channel
        assertEquals(0, adapter.getItemViewType(0));
        assertTrue(adapter.getLiveProgramPosition() > 0);
        // Type 0 is the header type asserted for row 0, so the live row must have some other type.
        assertNotEquals(0, adapter.getItemViewType(adapter.getLiveProgramPosition()));
    }
}
