/*
 * Drives one phone search for "Gar" through the filter dialog of its results grid, and checks that
 * the grid, the result count and the sort state follow each choice in turn. The sort state is read
 * from the FilterStateManager singleton under the SEARCH hub, so each asserted sort value is the
 * one this test's last choice left there.
 */
package com.sollevia.netgem.eetv.search;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search results filtered and sorted: a narrow filter leaves the programme-type grouping for A to Z pages. */
@Config(qualifiers = "h1000dp")
public class SearchFilterTest extends SearchTestBase {

    @Test
    public void narrowFilterSwitchesToAlphabeticPagesAndChannelSortGroupsByChannel() throws Exception {
        openSearchDialog();
        Fragment f = content(start(search("Gar")));
        RecyclerView list = f.getView().findViewById(R.id.list);
        // Before any filter the grid holds two group headers, each followed by one Garden Rescue
        // vignette.
        waitFor("results", () -> shown(list).equals(Arrays.asList("RECORDINGS", "Garden Rescue", "COMING SOON", "Garden Rescue")));

        choose(f, f.getString(FilterType.RECORDINGS.getTitle()));
        assertEquals(SortType.ALPHABETIC, FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH));
        // With only recordings left, the single result sits under an A-to-Z header in place of the
        // programme-type header.
        waitFor("recordings A to Z", () -> shown(list).equals(Arrays.asList("G - G", "Garden Rescue")));
        // One result takes the singular wording.
        assertEquals("1 " + f.getString(R.string.result_for_singular) + " \"Gar\"", text(f, R.id.search_info));
        assertTrue(text(f, R.id.selected_sort_type).endsWith(f.getString(SortType.ALPHABETIC.getTitle())));
        // Channel sort regroups the same result under its channel's name.
        choose(f, f.getString(SortType.CHANNEL.getTitle()));
        waitFor("recordings by channel", () -> shown(list).equals(Arrays.asList("One", "Garden Rescue")));
        assertEquals(SortType.CHANNEL, FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH));
    }
}
