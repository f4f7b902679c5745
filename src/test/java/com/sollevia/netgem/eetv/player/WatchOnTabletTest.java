package com.sollevia.netgem.eetv.player;

import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;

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

        a.findViewById(R.id.player_pause_button).performClick();
        assertTrue(is(Player.Status.PAUSED));
        // the session loader asks again every 5 s and the box keeps the same session
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor("session refreshed", () -> sessions("recordId", "502").size() > 1);
        sessions("recordId", "502").forEach(s -> assertEquals(session, s.get("id")));

        controller.pause().stop().destroy();
        waitFor("session closed", () -> !received("killSession").isEmpty());
        assertEquals(session, received("killSession").get(0).get("sessionId"));
    }
}
