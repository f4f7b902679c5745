package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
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

    /** From the recordings grid, the series card of the recording and the buttons of its episode's details. */
    private ButtonsFragment details(Recording recording) throws Exception {
        FragmentActivity grid = start(RecordingsActivity.makeIntent(context()));
        RecyclerView list = content(grid).getView().findViewById(R.id.list);
        waitFor("grid", () -> gridNames(list).size() == 3);
        for (int i = 0; ; i++) {
            Object item = field(((GridAdapter) list.getAdapter()).getItem(i), "gridItem");
            if (item != null && recording.getName().equals(((GridItem) item).getName())) {
                clickRow(list, i);
                break;
            }
        }
        return openEpisode(start(shadowOf(grid).getNextStartedActivity()), recording);
    }

    @Test
    public void summaryButtonPlaysTheSummaryOnTheDevice() throws Exception {
        Recording with = pairAndGet("501");
        ButtonsFragment none = details(RecordingsManager.INSTANCE.getRecordings().stream()
                .filter(r -> "502".equals(r.getId())).findFirst().get());
        waitFor("box asked", () -> !none.getLoaderManager().hasRunningLoaders());
        assertEquals(View.GONE, none.getView().findViewById(R.id.summary_btn).getVisibility());

        ButtonsFragment buttons = details(with);
        View summary = buttons.getView().findViewById(R.id.summary_btn);
        waitFor("summary button", () -> summary.getVisibility() == View.VISIBLE);
        click(summary);
        start(shadowOf(buttons.getActivity()).getNextStartedActivity());
        waitFor("summary playing", () -> PlayerManager.getInstance().getPlayer() != null
                && PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PLAYING);
        assertEquals("summary", received("session").stream().filter(s -> "501".equals(s.get("recordId"))).findFirst().get().get("type"));
    }
}
