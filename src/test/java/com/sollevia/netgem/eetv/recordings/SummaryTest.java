/*
 * Checks the summary button in the phone recording details. For 502 the button stays GONE once the
 * details have finished loading. For 501 it becomes visible, and a tap on it starts an activity
 * whose player reaches PLAYING and whose session request for 501 is of type summary.
 */
package com.sollevia.netgem.eetv.recordings;

import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.player.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recordings (phone): the details of a recording whose summary the box holds offer it, and a tap plays the
 *  summary on the device; a recording without one offers none. */
public class SummaryTest extends RecordingsTestBase {

    @Test
    public void summaryButtonPlaysTheSummaryOnTheDevice() throws Exception {
        Recording with = pairAndGet("501");
        ButtonsFragment none = openFromGrid(RecordingsManager.INSTANCE.getRecordings().stream()
                .filter(r -> "502".equals(r.getId())).findFirst().get());
        // With no loaders still running, the box has already answered, so GONE is the final state
        // and not the state from before the answer.
        waitFor("box asked", () -> !none.getLoaderManager().hasRunningLoaders());
        assertEquals(View.GONE, none.getView().findViewById(R.id.summary_btn).getVisibility());

        ButtonsFragment buttons = openFromGrid(with);
        View summary = buttons.getView().findViewById(R.id.summary_btn);
        waitFor("summary button", () -> summary.getVisibility() == View.VISIBLE);
        click(summary);
        // Robolectric only records the intent that the tap starts, so the test starts that
        // activity itself.
        start(shadowOf(buttons.getActivity()).getNextStartedActivity());
        waitFor("summary playing", () -> PlayerManager.getInstance().getPlayer() != null
                && PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PLAYING);
        // Of the session requests, the one for 501 must be of type summary.
        assertEquals("summary", received("session").stream().filter(s -> "501".equals(s.get("recordId"))).findFirst().get().get("type"));
    }
}
