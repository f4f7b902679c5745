/*
 * Opens the guide straight from its intent on a landscape tablet screen and checks that the app
 * sees a tablet and that the intent led to the tablet guide activity. It then taps row 1 five
 * minutes ahead and checks the details with the phone test's assertDetails.
 */
package com.sollevia.netgem.eetv.epg;

import com.sollevia.netgem.eetv.activity.tablet.EpgActivityTablet;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.manager.AppManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
public class GuideTabletTest extends GuideTest {

    @Test
    public void tabletGuideOpensProgrammeDetails() throws Exception {
        openGuide();
        assertTrue(AppManager.getInstance().isTablet());
        assertTrue(activity instanceof EpgActivityTablet);
        ButtonsFragment b = openProgramme(1, at(System.currentTimeMillis() + 300000L));
        GuidePhoneTest.assertDetails(b, details().getView());
    }
}
