/*
 * Checks rules of the device player: a locked recording asks for a PIN until the parental code is
 * typed, a recording that ends closes its session and the player, a missing programme closes the
 * player, and a channel number typed on the player either starts that channel's session or asks
 * again. It also checks one track-title alias. The type helper presses keyboard keys found by
 * resource name, then OK, then idles the main looper.
 */
package com.sollevia.netgem.eetv.player;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.util.TrackTitleConverter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayerRulesTest extends PlayerTestBase {

    /**
     * Clears the duration property after each test, so a duration set in one test does not carry
     * into the next.
     */
    @After
    public void endlessSources() {
        System.clearProperty("lvmediaplayer.duration");
    }

    /** Types the digits on the dialog's keyboard, then presses its OK key. */
    static void type(DialogFragment dialog, String digits, int ok) {
        Dialog d = dialog.getDialog();
        for (char c : digits.toCharArray()) {
            // The key id is looked up by its name, so the digit '1' presses pin_request_kb_1.
            d.findViewById(d.getContext().getResources().getIdentifier("pin_request_kb_" + c, "id", d.getContext().getPackageName())).performClick();
        }
        d.findViewById(ok).performClick();
        // Idling lets the dialog's OK handling run before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedRecordingRefusesAWrongPinAndPlaysWithTheParentalCode() throws Exception {
        VideoPlayerActivity a = recording("503", 0);
        waitFor("locked screen", () -> a.findViewById(R.id.locked_wrapper).getVisibility() == View.VISIBLE);
        assertEquals("This programme is locked", ((TextView) a.findViewById(R.id.locked_title)).getText().toString());
        a.findViewById(R.id.enter_pin_btn).performClick();
        ShadowLooper.idleMainLooper();
        type((DialogFragment) child(playerFragment(a), "pinDialog"), "1111", R.id.pin_request_kb_ok);
        // The wrong PIN "1111" asks again and leads to a second session for 503; "0000" is then
        // accepted.
        waitFor("pin asked again", () -> child(playerFragment(a), "pinDialog") != null && sessions("recordId", "503").size() == 2);
        type((DialogFragment) child(playerFragment(a), "pinDialog"), "0000", R.id.pin_request_kb_ok);
        waitFor("playing", () -> is(Player.Status.PLAYING));
        assertEquals(View.GONE, a.findViewById(R.id.locked_wrapper).getVisibility());
        // The second session was opened while locked and the third after the code unlocked it.
        assertEquals("locked", sessions("recordId", "503").get(1).get("pcState"));
        assertEquals("open", sessions("recordId", "503").get(2).get("pcState"));
        // The player is torn down through the controller that open kept.
        controller.pause().stop().destroy();
    }

    @Test
    public void recordingThatEndsClosesItsSessionAndThePlayer() throws Exception {
        System.setProperty("lvmediaplayer.duration", "500");
        VideoPlayerActivity a = recording("501", 0);
        waitFor("playing", () -> is(Player.Status.PLAYING));
        // The main looper is idled for one second after playback starts, after which the player
        // must close.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor("player closed", a::isFinishing);
        waitFor("session closed", () -> !received("killSession").isEmpty());
        // The killed session is the first one opened for recording 501.
        assertEquals(sessions("recordId", "501").get(0).get("id"), received("killSession").get(0).get("sessionId"));
    }

    @Test
    public void nothingToPlayClosesThePlayer() throws Exception {
        pair();
        // created and started only: a device resumes no activity that finished while starting
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.makeIntent(context(), ProgramType.LIVE, (Program) null)).create().start().get();
        // The player finishes during create or start and shows its toast.
        assertTrue(a.isFinishing());
        assertEquals("This video cannot be played.", ShadowToast.getTextOfLatestToast());
        // No session is asked for, because there is no programme to play.
        assertTrue(received("session").isEmpty());
    }

    @Test
    public void channelNumberTypedOnThePlayerZapsOrIsAskedAgain() throws Exception {
        VideoPlayerActivity a = live(2);
        waitFor("playing", () -> is(Player.Status.PLAYING));
        a.findViewById(R.id.switcher).performLongClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dial = (DialogFragment) child(playerFragment(a), "channelDialog");
        // Channel 99 is not one of the three channels, so the dialog comes back as a new instance.
        type(dial, "99", R.id.ok);
        DialogFragment again = (DialogFragment) child(playerFragment(a), "channelDialog");
        assertTrue(again != dial);
        type(again, "1", R.id.ok);
        // Typing 1 then opens a session for the channel with id ch-one.
        waitFor("channel one asked", () -> !sessions("channelId", "ch-one").isEmpty());
        controller.pause().stop().destroy();
    }

    /** A track code that the alias table names is shown under that name, though Locale knows the code too. */
    @Test
    public void aliasedTrackCodeShowsItsAliasLanguage() {
        // "uk" is shown as English.
        assertEquals("English", TrackTitleConverter.convertSquadeoTrackTitle("uk"));
    }
}
