package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.ReplayActivity;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Replay (phone): the catch-up programmes as a grid; keeping one from its card makes it a recording at the box. */
public class ReplayKeepTest extends RecordingsTestBase {

    @Test
    public void listsAndKeepsReplay() throws Exception {
        pairAndGet("501");
        waitFor("replays", () -> { // as the home screen's replay hub does
            UpdateManager.getInstance().updateReplays();
            return !ReplayManager.INSTANCE.getReplays().isEmpty();
        });
        FragmentActivity replays = start(ReplayActivity.makeIntent(context()));
        RecyclerView list = content(replays).getView().findViewById(R.id.list);
        waitFor("grid", () -> !gridNames(list).isEmpty());
        assertEquals(Collections.singletonList("Quiz Night"), gridNames(list));

        clickRow(list, 1);
        FragmentActivity card = start(Shadows.shadowOf(replays).getNextStartedActivity());
        SeriesCardPhoneMainFragment main = find(card.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0);
        Recording replay = ReplayManager.INSTANCE.getReplays().get(0);
        clickRow(episodes, ((SeriesCardRecyclerViewAdapter) episodes.getAdapter()).getItems().indexOf(replay.getProgram()));
        waitFor("details", () -> find(card.getSupportFragmentManager(), ButtonsFragment.class) != null);
        click(find(card.getSupportFragmentManager(), ButtonsFragment.class).getView().findViewById(R.id.record_btn));

        waitFor("kept at the box", () -> ((JsonArray) boxGet("/PVR/Records/getList?type=catchup")).size() == 0);
        waitFor("kept in the app", () -> {
            for (Recording r : RecordingsManager.INSTANCE.getRecordings()) if ("504".equals(r.getId()) && !r.isCatchup()) return true;
            return false;
        });
    }
}
