/*
 * Schedules two timers directly at the box for a time about a day ahead. It then pairs, switches
 * the app to away mode and waits until both timers reach the app. The scheduled-recordings mosaic
 * must list both. Opening the first timer's card, selecting its episode and choosing stop
 * recording from the record button's options must delete that timer at the box. The test then
 * repeats the timer and recordings reloads until only the other timer is left in the grid.
 */
package com.sollevia.netgem.eetv.recordings;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;
import com.sollevia.netgem.eetv.model.OptionType;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** Scheduled recordings (phone, away from home where the app offers them): the mosaic lists the timers; cancelling one from its card removes it. */
public class ScheduledRecordingsTest extends RecordingsTestBase {

    @Test
    public void listsAndCancelsTimer() throws Exception {
        // Times are in seconds: now plus 26 hours (93600 s), so the programme lies a day ahead
        // whatever the hour of the run.
        long tomorrow = System.currentTimeMillis() / 1000 + 26 * 3600;
        boxGet("/EPG/Timers/recordEvent?channelId=ch-three&time=" + tomorrow);
        boxGet("/EPG/Timers/recordEvent?channelId=ch-one&time=" + tomorrow);
        JsonArray timers = (JsonArray) boxGet("/EPG/Timers/getList");
        // The first timer's event supplies the name to find in the mosaic and the id to find among
        // the card's episodes.
        JsonObject event = timers.get(0).getAsJsonObject().getAsJsonObject("config").getAsJsonObject("event");
        String name = event.get("name").getAsString(), id = event.get("id").getAsString();
        String other = timers.get(1).getAsJsonObject().getAsJsonObject("config").getAsJsonObject("event").get("name").getAsString();
        // Pairing comes after the timers exist, and away mode is the state in which the app offers
        // the scheduled recordings.
        pair();
        goAway();
        waitFor("timers from the cloud", () -> {
            UpdateManager.getInstance().updateTimersAndReminders();
            return TimersHelper.getScheduledRecordings().size() == 2;
        });
        // The second argument opens the recordings screen as the mosaic of scheduled recordings.
        FragmentActivity mosaic = start(RecordingsActivity.makeIntent(context(), true));
        Fragment grid = content(mosaic);
        RecyclerView list = grid.getView().findViewById(R.id.list);
        waitFor("timers in the mosaic", () -> gridNames(list).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(name, other)), new HashSet<>(gridNames(list)));

        // Adapter positions run one ahead of gridNames indices, which leave out the row with no
        // grid item, so name index 0 is row 1.
        clickRow(list, 1 + gridNames(list).indexOf(name));
        Intent card = Shadows.shadowOf(mosaic).getNextStartedActivity();
        FragmentActivity activity = start(card);
        SeriesCardPhoneMainFragment main = find(activity.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0);
        SeriesCardRecyclerViewAdapter adapter = (SeriesCardRecyclerViewAdapter) episodes.getAdapter();
        int row = 0;
        while (!id.equals(adapter.getItems().get(row).getId())) row++;
        clickRow(episodes, row);
        waitFor("details", () -> find(activity.getSupportFragmentManager(), ButtonsFragment.class) != null);
        ButtonsFragment buttons = find(activity.getSupportFragmentManager(), ButtonsFragment.class);
        click(buttons.getView().findViewById(R.id.record_btn));
        // For a scheduled programme, the record button opens an options dialog, which is found by
        // this tag among the buttons fragment's children.
        DialogFragment options = (DialogFragment) buttons.getChildFragmentManager().findFragmentByTag("SeriesCardTabletFragment");
        ListView optionList = options.getView().findViewById(R.id.options);
        for (int i = 0; i < optionList.getAdapter().getCount(); i++)
            if (((OptionType.Wrapper) optionList.getAdapter().getItem(i)).getOptionType() == OptionType.STOP_RECORDING)
                optionList.performItemClick(null, i, i);

        // Only one timer left at the box shows that the stop reached it.
        waitFor("timer deleted at the box", () -> ((JsonArray) boxGet("/EPG/Timers/getList")).size() == 1);
        // what the mosaic's one-minute sync runs, timers first
        waitFor("timers reloaded", () -> {
            UpdateManager.getInstance().updateTimersAndReminders();
            return TimersHelper.getScheduledRecordings().size() == 1;
        });
        // The grid is refreshed through the recordings update, called with true, until it holds
        // only the other timer's name.
        waitFor("timer gone from the mosaic", () -> {
            UpdateManager.getInstance().updateRecordings(true);
            return gridNames(list).equals(Collections.singletonList(other));
        });
    }
}
