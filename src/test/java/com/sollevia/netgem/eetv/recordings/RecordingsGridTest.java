/*
 * Checks the phone recordings grid against the box's data. The three regular recordings must
 * appear, and the summary line must count them and show the free disk space the box reports. The
 * filters popup must then narrow the grid to watched recordings and sort it alphabetically.
 */
package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** Recordings (phone): the box's recordings as a grid, by filter and sort, with the disk usage. */
public class RecordingsGridTest extends RecordingsTestBase {

    @Test
    public void showsRecordingsByFilterAndSortWithDiskUsage() throws Exception {
        pairAndGet("501");
        Fragment grid = content(start(RecordingsActivity.makeIntent(context())));
        RecyclerView list = grid.getView().findViewById(R.id.list);
        waitFor("grid", () -> gridNames(list).size() == 3);
        // regular recordings only (504 is a catch-up), in pages by day
        assertEquals(new HashSet<>(Arrays.asList("Wildlife Diaries", "Late Show", "Garden Rescue")), new HashSet<>(gridNames(list)));
        JsonObject disk = boxGet("/PVR/Status/getInfo").getAsJsonObject().getAsJsonObject("disk");
        // Free space is the rounded complement of the used percent, so a used value of 37.4 gives
        // 62.6, which rounds to 63.
        long free = Math.round(100 - disk.get("percent").getAsDouble());
        assertEquals("3 recordings \u2022 Free Space: " + free + "%",
                ((TextView) grid.getView().findViewById(R.id.recordings_info)).getText().toString());

        pickOption(grid, R.id.select_filter_type_button, FilterType.WATCHED);
        // Only one of the three recordings is marked as watched.
        assertEquals(Collections.singletonList("Garden Rescue"), gridNames(list));
        // The filter goes back to all recordings first, so the sort check covers all three; the
        // sort is picked through the same button's popup.
        pickOption(grid, R.id.select_filter_type_button, FilterType.ALL_RECORDINGS);
        pickOption(grid, R.id.select_filter_type_button, SortType.ALPHABETIC);
        assertEquals(Arrays.asList("Garden Rescue", "Late Show", "Wildlife Diaries"), gridNames(list));
    }
}
