package com.sollevia.netgem.eetv.epg;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.EpgActivity;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.model.Epg;
import com.sollevia.netgem.eetv.testing.StandInTest;
import com.sollevia.netgem.eetv.widget.EpgView;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class EpgGuideTest extends StandInTest {

    @Test
    public void guideShowsChannelsAndProgrammes() throws Exception {
        pair();
        final Activity a = Robolectric.buildActivity(EpgActivity.class, EpgActivity.makeIntent(context())).setup().get();
        final EpgView view = a.findViewById(R.id.epg_view);
        assertNotNull(view);
        waitFor("programmes", () -> EpgManager.getInstance().getEpg().getChannelCount() > 0 && EpgManager.getInstance().getEpg().getPrograms(0).size() > 0);
        System.out.println("LOG " + box.log());
    }
}
