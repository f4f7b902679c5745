/*
 * On a tablet layout, opens the remote from the home toolbar's icon and checks that keys, numbers
 * and volume reach the box. The info key works straight from the first page, while a number key
 * needs the numbers toggle first. Volume down is checked by reading the bar back, and then setting
 * the bar to 30 must send a single volume request carrying 30.
 */
package com.sollevia.netgem.eetv.remote;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.RemoteControlFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Tablet remote control, in the side menu that the toolbar's remote icon opens: all keys on the first page, numbers
 *  toggled, volume bar at once. */
@Config(qualifiers = "sw720dp-land")
public class RemoteControlTabletTest extends StandInTest {

    @Test
    public void sendsKeysNumbersAndVolume() throws Exception {
        pair();
        FragmentActivity home = start(MainActivity.makeIntent(context()));
        tap(home.findViewById(R.id.toolbar).findViewById(R.id.iv_remote_icon));
        View a = find(home.getSupportFragmentManager(), RemoteControlFragment.class).getView();
        a.findViewById(R.id.info_btn).performClick();
        // Waiting for each key's count before pressing the next keeps the order of the log fixed,
        // which the two key assertions rely on.
        waitFor("info", () -> received("key").size() == 1);
        a.findViewById(R.id.remote_numbers_btn).performClick();
        a.findViewById(R.id.five_btn).performClick();
        waitFor("5", () -> received("key").size() == 2);
        assertEquals("info", received("key").get(0).get("key"));
        assertEquals("5", received("key").get(1).get("key"));

        SeekBar bar = a.findViewById(R.id.volume_bar);
        a.findViewById(R.id.volume_down_btn).performClick();
        // After the key, the bar follows the box's volume, which here reads back as 15.
        waitFor("volume down read back", () -> bar.getProgress() == 15);
        bar.setProgress(30);
        waitFor("volume set", () -> received("volume").size() == 1);
        assertEquals(30, ((Number) received("volume").get(0).get("volume")).intValue());
    }
}
