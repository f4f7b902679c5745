/*
 * Plays recording 502 on a tablet-sized landscape screen, starting 10 minutes in. It checks the
 * footer's position and a flick that hands playback to the TV at that offset. It then checks the
 * periodic session refresh while paused, and that the session is closed when the activity is
 * destroyed. The session id read at the start is the one every later request and the final kill
 * must carry.
 */
package com.sollevia.netgem.eetv.player;

import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.remote.FlickGestureTest;
import com.sollevia.netgem.eetv.widget.CustomSeekbar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "sw720dp-land")
public class WatchOnTabletTest extends PlayerTestBase {

    @Test
    public void recordingPlaysKeepsItsSessionAndClosesIt() throws Exception {
        VideoPlayerActivity a = recording("502", 600000);
        waitFor("playing", () -> is(Player.Status.PLAYING));
        assertEquals("Wildlife Diaries", ((TextView) footer(a).getView().findViewById(R.id.program_title)).getText().toString());
        assertEquals("record", sessions("recordId", "502").get(0).get("type"));
        Object session = sessions("recordId", "502").get(0).get("id");

        // the footer shows the time within the recording's airing, 10 minutes in; flicked to the TV, it plays there from there
        long start = find("502").getProgram().getStartTime().getTime();
        CustomSeekbar bar = footer(a).getView().findViewById(R.id.current_program_bar);
        waitFor("footer 10 minutes in", () -> { // after a tick of the footer; its thumb moves in steps
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A one-minute tolerance covers the stepped thumb: with a start of T ms, the time
            // stamp must lie within 60000 ms of T + 600000.
            return Math.abs(bar.getTimeStamp() - (start + 600000)) < 60000;
        });
        int height = a.getResources().getDisplayMetrics().heightPixels;
        // An upward swipe over the switcher, from 90% to 10% of the screen height, is the flick
        // gesture.
        FlickGestureTest.swipe(a.findViewById(R.id.switcher), height * 0.9f, height * 0.1f);
        waitFor("flicked", () -> !received("flickRecording").isEmpty());
        long offset = ((Number) received("flickRecording").get(0).get("offsetSeconds")).longValue();
        // The offset is in seconds. 600 is the 10-minute start, and the limit of 660 allows for
        // playback having advanced a little.
        assertTrue(offset >= 600 && offset < 660);

        a.findViewById(R.id.player_pause_button).performClick();
        assertTrue(is(Player.Status.PAUSED));
        // the session loader asks again every 5 s and the box keeps the same session
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor("session refreshed", () -> sessions("recordId", "502").size() > 1);
        // Every request seen, the first and the refreshes alike, must carry the original session
        // id.
        sessions("recordId", "502").forEach(s -> assertEquals(session, s.get("id")));

        controller.pause().stop().destroy();
        waitFor("session closed", () -> !received("killSession").isEmpty());
        // Destroying the activity ends the session, and the kill request carries the same id the
        // session kept.
        assertEquals(session, received("killSession").get(0).get("sessionId"));
    }
}
