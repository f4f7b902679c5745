/*
 * Drives a live channel through the video player from start to finish. It waits for playback,
 * pauses and resumes with the pause button, and drags the footer's seek bar to reopen the stream
 * at an earlier time. It then picks a subtitle track in the tools dialog, opens the big footer,
 * and lets the clock run so the player's session is renewed. Each step waits on the player's
 * status before the next one, because the resume and the seek reopen playback asynchronously. The
 * session id read first is the one the later renewal must ask for and get back.
 */
package com.sollevia.netgem.eetv.player;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.PlayerBaseFooterFragment;
import com.sollevia.netgem.eetv.fragment.PlayerBigFooterFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.TrackOptionsDialogFragment;
import com.sollevia.netgem.eetv.widget.CustomSeekbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchOnDeviceTest extends PlayerTestBase {

    @Test
    public void liveChannelPlaysPausesSeeksSwitchesSubtitlesAndKeepsItsSession() throws Exception {
        VideoPlayerActivity a = live(2);
        // The name is read from the program helper for channel 2, so the title check does not
        // depend on which programme airs when the test runs.
        String name = ProgramHelper.getLiveProgramForGivenChannel(2).getName();
        waitFor("playing", () -> is(Player.Status.PLAYING));
        PlayerBaseFooterFragment footer = footer(a);
        assertEquals(name, ((TextView) footer.getView().findViewById(R.id.program_title)).getText().toString());
        // This is the first session the app opened for this channel; the renewal at the end must
        // reuse it.
        String session = (String) sessions("channelId", "ch-two").get(0).get("id");

        View pause = a.findViewById(R.id.player_pause_button);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        // Pausing takes effect at once, so no wait is needed; the special title then reads
        // HISTORY.
        assertTrue(is(Player.Status.PAUSED));
        assertEquals("HISTORY", ((TextView) a.findViewById(R.id.player_special_title)).getText().toString());
        pause.performClick();
        waitFor("playing again", () -> is(Player.Status.PLAYING));

        // drag the seek bar back to the middle of what has aired: the player reopens the stream at that time
        CustomSeekbar seekbar = footer.getView().findViewById(R.id.current_program_bar);
        SeekBar bar = seekbar.getSeeKBar();
        long before = player().getUTCtime();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        // The thumb's time stamp is in milliseconds and is read before the touch ends. Dividing by
        // 1000 gives seconds, the unit getUTCtime is compared in. If this gives 5000, playback
        // must resume at a UTC time from 5000 up to 5059.
        long target = seekbar.getTimeStamp() / 1000;
        drag.onStopTrackingTouch(bar);
        waitFor("playing after seek", () -> is(Player.Status.PLAYING));
        // how far back depends on how long the programme has been on (a minute or less just after it starts)
        assertTrue(target < before && player().getUTCtime() >= target && player().getUTCtime() < target + 60);

        // subtitles through the tools button of the footer
        ButtonsFragment buttons = footer.getButtonsFragment();
        buttons.getView().findViewById(R.id.tools_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The track dialog opened by the tools button is looked up by this tag under the buttons
        // fragment.
        TrackOptionsDialogFragment tracks = (TrackOptionsDialogFragment) child(buttons, "SeriesCardTabletFragment");
        assertEquals("None", ((TextView) tracks.getDialog().findViewById(R.id.current_subtitle_track)).getText().toString());
        tracks.getDialog().findViewById(R.id.subtitles_tracks_right_button).performClick();
        assertEquals("English", player().getSelectedSubtitleTrack().getName());

        // the big footer with the programme's details
        buttons.getView().findViewById(R.id.info_btn).performClick();
        ShadowLooper.idleMainLooper();
        PlayerBigFooterFragment big = (PlayerBigFooterFragment) child(playerFragment(a), PlayerBigFooterFragment.TAG);
        assertEquals(name, ((TextView) big.getView().findViewById(R.id.program_title)).getText().toString());

        // the session manager keeps the same session open
        int asked = sessions("channelId", "ch-two").size();
        // Running the main looper 46 seconds ahead lets the session manager's timed renewal run.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        waitFor("session kept", () -> sessions("channelId", "ch-two").size() > asked);
        java.util.Map<String, Object> kept = sessions("channelId", "ch-two").get(asked);
        // The renewal asks for the original session, and the answer carries the same id.
        assertEquals(session, kept.get("asked"));
        assertEquals(session, kept.get("id"));
        // Tears the activity down so the player does not outlive the test.
        controller.pause().stop().destroy();
    }
}
