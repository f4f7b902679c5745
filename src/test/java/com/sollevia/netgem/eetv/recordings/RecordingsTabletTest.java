/*
 * Loads the tablet recordings pager and collects the names of every item across its pages. It then
 * opens the series card of recording 501's programme, waits for its episodes and taps the
 * record-series button. Finally it reads the box's timer list back to check that exactly one timer
 * was created, repeating by series and named after the programme.
 */
package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.ViewPagerAlignCenter;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.adapter.GridMasterPagerAdapter;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.SeriesCardTabletFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tablet: the recordings in pages of the pager, and the series card recording a whole series. */
@Config(qualifiers = "sw720dp-land")
public class RecordingsTabletTest extends RecordingsTestBase {

    @Test
    public void recordingsPagesAndSeriesCard() throws Exception {
        Recording garden = pairAndGet("501");
        FragmentActivity activity = start(RecordingsActivity.makeIntent(context()));
        ViewPagerAlignCenter pager = content(activity).getView().findViewById(R.id.pager);
        Set<String> names = new HashSet<>();
        waitFor("pages", () -> {
            // The set is rebuilt on each poll so that items from earlier passes are not counted
            // again; until the pager has an adapter, nothing is added.
            names.clear();
            GridMasterPagerAdapter adapter = (GridMasterPagerAdapter) pager.getAdapter();
            if (adapter != null) for (GridPage page : adapter.getItems()) for (GridItem item : page.getItems()) names.add(item.getName());
            return names.size() == 3;
        });
        assertEquals(new HashSet<>(Arrays.asList("Wildlife Diaries", "Late Show", "Garden Rescue")), names);

        FragmentActivity card = start(SeriesCardActivity.makeIntent(context(), garden.getProgram()));
        SeriesCardTabletFragment fragment = (SeriesCardTabletFragment) content(card);
        RecyclerView episodes = fragment.getView().findViewById(R.id.episodes_list);
        // More than one episode must be listed before the series button is tapped.
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 1);
        click(fragment.getView().findViewById(R.id.record_series_button));
        waitFor("series timer at the box", () -> ((JsonArray) boxGet("/EPG/Timers/getList")).size() == 1);
        JsonObject config = ((JsonArray) boxGet("/EPG/Timers/getList")).get(0).getAsJsonObject().getAsJsonObject("config");
        // The timer repeats by series rather than once, and its name starts with the series title.
        assertEquals("series", config.get("repeat").getAsString());
        assertTrue(config.get("name").getAsString().startsWith("Garden Rescue"));
    }
}
