/*
 * On the tablet configuration, opens the live channels screen of a box paired with live data and
 * checks the grid of zaps 1, 2, 3. Choosing HD in the filter dialog must leave only zap 2. It must
 * also show HD as the selected filter and store HD as the live hub's filter state. Choosing All
 * and then sorting by Category must give all three channels again. The page titles must then
 * include the one categoryOnThree gives.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;
import com.sollevia.netgem.eetv.adapter.GridMasterPagerAdapter;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 1 on the tablet: separate filter and sort dialogs (FiltersTabletDialogFragment) over the paged grid. */
@Config(qualifiers = "sw720dp-land")
public class LiveChannelsTabletTest extends LiveTestBase {

    @Test
    public void filtersAndSortsOnPages() throws Exception {
        pairWithLive();
        FragmentActivity a = start(LiveChannelsActivity.makeIntent(context()));
        Fragment f = content(a);
        waitFor("all channels by number", () -> zaps(f).equals(Arrays.asList(1, 2, 3)));

        f.getView().findViewById(R.id.select_filter_type_button).performClick();
        choose(dialog(f, "FiltersTabletDialogFragment"), R.id.options, context().getString(FilterType.HD.getTitle()));
        waitFor("HD channels only", () -> zaps(f).equals(Arrays.asList(2)));
        assertEquals(context().getString(FilterType.HD.getTitle()), ((TextView) f.getView().findViewById(R.id.selected_filter_type)).getText().toString());
        assertEquals(FilterType.HD, FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE));

        f.getView().findViewById(R.id.select_filter_type_button).performClick();
        // The filter is set back to All before sorting, so the three-channel check below tests the
        // sort on the full list rather than on the HD list.
        choose(dialog(f, "FiltersTabletDialogFragment"), R.id.options, context().getString(FilterType.ALL.getTitle()));
        f.getView().findViewById(R.id.select_sort_type_button).performClick();
        choose(dialog(f, "FiltersTabletDialogFragment"), R.id.options, context().getString(SortType.CATEGORY.getTitle()));
        waitFor("pages by category", () -> zaps(f).size() == 3 && pageTitles(f).contains(categoryOnThree()));
        assertEquals(SortType.CATEGORY, FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE));
    }

    /**
     * Reads each page's title, in page order, from the adapter that get returns for the field name
     * mAdapter.
     */
    static List<String> pageTitles(Fragment f) throws Exception {
        List<String> out = new ArrayList<>();
        for (GridPage p : ((GridMasterPagerAdapter) get(f, "mAdapter")).getItems()) out.add(p.getTitle());
        return out;
    }
}
