package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.ReplayActivity;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;

import static org.junit.Assert.*;

/** Replay (phone): the catch-up programmes as a grid; keeping one from its card makes it a recording at the box,
 *  and with its series scheduled the same tap unskips that occurrence of the series. */
public class ReplayKeepTest extends RecordingsTestBase {

    /** Opens the replay grid, then the card of its one programme, and taps that episode's record button. */
    private ButtonsFragment tapRecordOnReplay() throws Exception {
        waitFor("replays", () -> { // as the home screen's replay hub does
            UpdateManager.getInstance().updateReplays();
            return !ReplayManager.INSTANCE.getReplays().isEmpty();
        });
        FragmentActivity replays = start(ReplayActivity.makeIntent(context()));
        RecyclerView list = content(replays).getView().findViewById(R.id.list);
        waitFor("grid", () -> !gridNames(list).isEmpty());
        assertEquals(Collections.singletonList("Quiz Night"), gridNames(list));
        // the catch-up validity the data file gives (catchupDays)
        assertEquals("replay : 7 days", ((android.widget.TextView) content(replays).getView().findViewById(R.id.replay_info)).getText().toString());

        clickRow(list, 1);
        FragmentActivity card = start(Shadows.shadowOf(replays).getNextStartedActivity());
        SeriesCardPhoneMainFragment main = find(card.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0);
        Recording replay = ReplayManager.INSTANCE.getReplays().get(0);
        clickRow(episodes, ((SeriesCardRecyclerViewAdapter) episodes.getAdapter()).getItems().indexOf(replay.getProgram()));
        waitFor("details", () -> find(card.getSupportFragmentManager(), ButtonsFragment.class) != null);
        ButtonsFragment buttons = find(card.getSupportFragmentManager(), ButtonsFragment.class);
        assertEquals(StatesImageView.State.DISABLED, ((StatesImageView) buttons.getView().findViewById(R.id.record_btn)).getState());
        click(buttons.getView().findViewById(R.id.record_btn));
        return buttons;
    }

    @Test
    public void listsAndKeepsReplay() throws Exception {
        pairAndGet("501");
        tapRecordOnReplay();

        waitFor("kept at the box", () -> ((JsonArray) boxGet("/PVR/Records/getList?type=catchup")).size() == 0);
        waitFor("kept in the app", () -> {
            for (Recording r : RecordingsManager.INSTANCE.getRecordings()) if ("504".equals(r.getId()) && !r.isCatchup()) return true;
            return false;
        });
    }

    /** With its series scheduled, the replay is an occurrence that the series timer skipped: the tap unskips it
     *  there, and the box keeps it as one of the series' recordings. */
    @Test
    public void unskipsReplayOfScheduledSeries() throws Exception {
        pairAndGet("501");
        JsonArray next = (JsonArray) boxGet("/EPG/Programs/find?fieldName=serieId&fieldValue=s-quiz");
        boxGet("/EPG/Timers/recordEvent?isSeries=1&channelId=ch-two&time=" + next.get(2).getAsJsonObject().get("startTime").getAsLong());
        waitFor("series timer in the app", () -> {
            UpdateManager.getInstance().updateTimersAndReminders();
            return TimersManager.INSTANCE.getTimers().size() == 1;
        });
        ButtonsFragment buttons = tapRecordOnReplay();

        waitFor("kept at the box", () -> ((JsonArray) boxGet("/PVR/Records/getList?type=catchup")).size() == 0);
        JsonObject occurrence = ((JsonArray) boxGet("/EPG/Timers/getList")).get(0).getAsJsonObject()
                .getAsJsonObject("config").getAsJsonArray("instance").get(0).getAsJsonObject();
        assertEquals("rec-504", occurrence.getAsJsonObject("props").get("progId").getAsString());
        assertFalse(occurrence.get("skip").getAsBoolean());
        StatesImageView record = buttons.getView().findViewById(R.id.record_btn);
        waitFor("shown as part of the scheduled series", () -> { // after the app's periodic recordings sync
            UpdateManager.getInstance().updateRecordings(true);
            return record.getState() == StatesImageView.State.EDIT;
        });
    }
}
