/*
 * Drives touch swipes on the device player while it plays channel 2 live, and checks what reaches
 * the box. Two short vertical swipes, one up and one down over a fifth of the screen each, must
 * send no flickLive request. A long upward swipe sends one with zap 2 and starts the companion
 * screen, which the test builds and waits on until it names the live programme.
 */
package com.sollevia.netgem.eetv.remote;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.fragment.CompanionMainFragment;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.player.Player;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flick gesture on the device player: a short vertical swipe does nothing, an upward flick sends the channel to the TV
 * and opens the companion screen on it. */
public class FlickGestureTest extends StandInTest {

    /**
     * Sends a down, four moves and an up, all at x 100, spaced 20 ms apart over 100 ms and sharing
     * one down time; the moves step by a fifth of the distance each, so a swipe from 900 to 100
     * moves through 740, 580, 420 and 260.
     */
    public static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void upwardFlickSendsLiveChannelToTv() throws Exception {
        pair();
        waitFor("live programme", () -> ProgramHelper.getLiveProgramForGivenChannel(2) != null);
        Program live = ProgramHelper.getLiveProgramForGivenChannel(2);
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.makeIntent(context(), ProgramType.LIVE, live)).setup().get();
        waitFor("playing", () -> PlayerManager.getInstance().getPlayer() != null
                && PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PLAYING);
        View screen = a.findViewById(R.id.switcher);
        // The swipes are given as fractions of the display height, so their lengths scale with the
        // screen: 0.2 of the height for the short swipes and 0.8 for the flick.
        int height = a.getResources().getDisplayMetrics().heightPixels;
        swipe(screen, height * 0.6f, height * 0.4f);
        swipe(screen, height * 0.4f, height * 0.6f);
        waitFor("idle", () -> true);
        // Neither short swipe may send a flick.
        assertTrue(received("flickLive").isEmpty());

        swipe(screen, height * 0.9f, height * 0.1f);
        waitFor("flick", () -> !received("flickLive").isEmpty());
        // The zap is read through Number, so any numeric type the log holds compares as an int; it
        // must be channel 2.
        assertEquals(2, ((Number) received("flickLive").get(0).get("zap")).intValue());
        // peek leaves the intent in place for getNextStartedActivity to take.
        waitFor("companion screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanionScreenActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity c = Robolectric.buildActivity(CompanionScreenActivity.class, next).setup().get();
        // Ticks let the companion screen's poll fill in the programme name, which must match the
        // programme that was playing.
        waitFor("now on TV", () -> CompanionScreenTest.tick()
                && live.getName().equals(CompanionScreenTest.text(CompanionScreenTest.find(c, CompanionMainFragment.class), R.id.program_name)));
    }
}
