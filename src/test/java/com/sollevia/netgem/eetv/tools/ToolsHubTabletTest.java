/*
 * Reruns the tools-hub and out-of-home checks under the sw720dp-land qualifier. Under it, the
 * settings intent resolves to the tablet activity. The shared steps are the static helpers of
 * ToolsHubTest and OutOfHomeTest.
 */
package com.sollevia.netgem.eetv.tools;

import com.sollevia.netgem.eetv.activity.tablet.SettingsActivityTablet;
import com.sollevia.netgem.eetv.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "sw720dp-land")
public class ToolsHubTabletTest extends ToolsTestBase {

    @Test
    public void entriesOpenTheTabletScreens() throws Exception {
        pair();
        assertEquals(SettingsActivityTablet.class.getName(), SettingsActivity.makeIntent(context()).getComponent().getClassName());
        ToolsHubTest.openEachEntry();
    }

    @Test
    public void outOfHomeOnTablet() throws Exception {
        pair();
        OutOfHomeTest.outOfHomeHubs();
    }
}
