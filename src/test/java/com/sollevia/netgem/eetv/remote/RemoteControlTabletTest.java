package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.tablet.RemoteControlActivityTablet;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tablet remote control: all keys on the first page, numbers toggled, volume bar at once. */
@Config(qualifiers = "sw720dp-land")
public class RemoteControlTabletTest extends StandInTest {

    @Test
    public void sendsKeysNumbersAndVolume() throws Exception {
        pair();
        Activity a = RemoteControlTest.open();
        assertTrue(a instanceof RemoteControlActivityTablet);
        a.findViewById(R.id.info_btn).performClick();
        waitFor("info", () -> received("key").size() == 1);
        a.findViewById(R.id.remote_numbers_btn).performClick();
        a.findViewById(R.id.five_btn).performClick();
        waitFor("5", () -> received("key").size() == 2);
        assertEquals("info", received("key").get(0).get("key"));
        assertEquals("5", received("key").get(1).get("key"));

        SeekBar bar = a.findViewById(R.id.volume_bar);
        a.findViewById(R.id.volume_down_btn).performClick();
        waitFor("volume down read back", () -> bar.getProgress() == 15);
        bar.setProgress(30);
        waitFor("volume set", () -> received("volume").size() == 1);
        assertEquals(30, ((Number) received("volume").get(0).get("volume")).intValue());

        // Back does not leave the remote on a tablet
        RemoteControlTest.type(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
    }
}
