/*
 * Runs the search on the tablet layout, from the toolbar into SearchTabletFragment, whose results
 * come as pager pages in place of the phone's list headers, then opens one result's series card.
 * The second test checks that a search with no match takes the no-results view and its texts.
 * shown and views read the pager's visible vignettes, and finds() checks what the box was asked.
 */
package com.sollevia.netgem.eetv.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SearchActivity;
import com.sollevia.netgem.eetv.activity.tablet.SeriesCardActivityTablet;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.fragment.SearchTabletFragment;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.ViewPagerAlignCenter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search job on the tablet: from the toolbar's search icon to the box's results as pages, a result opened. */
@Config(qualifiers = "sw720dp-land")
public class SearchTabletTest extends SearchTestBase {

    @Test
    public void searchShowsGroupedResultsAndOpensOne() throws Exception {
        openSearchDialog();
        field().setText("Gar");
        // The first completion for "Gar" is the programme that matches it.
        assertEquals("Garden Rescue", ((AbstractGridItem) field().getAdapter().getItem(0)).getName());
        Intent started = search("Gar");
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        FragmentActivity a = start(started);
        Fragment f = content(a);
        assertTrue(f instanceof SearchTabletFragment);
        ViewPagerAlignCenter pager = f.getView().findViewById(R.id.pager);
        // The info line starting with "2 " marks the result count.
        waitFor("results", () -> text(f, R.id.search_info).startsWith("2 "));
        // Two pages, one per programme type, each showing one Garden Rescue vignette, so the
        // visible titles read the same name twice.
        waitFor("pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && shown(pager).equals(Arrays.asList("Garden Rescue", "Garden Rescue")));
        // The page titles carry the group names that the phone shows as headers in its list.
        assertEquals("RECORDINGS", pager.getAdapter().getPageTitle(0));
        assertEquals("COMING SOON", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("name=Gar"), finds());

        // The second vignette, on the COMING SOON page, opens the tablet series card with the
        // programme's series id.
        views(pager).get(1).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesCardActivityTablet.class.getName(), card.getComponent().getClassName());
        assertEquals("s-garden", ((Program) card.getParcelableExtra("EXTRA_PROGRAM")).getSerieId());
        start(card);
        // The card asks the box for the series' other episodes by serieId.
        waitFor("series search", () -> finds().contains("serieId=s-garden"));
    }

    @Test
    public void noMatchShowsNoResults() throws Exception {
        openSearchDialog();
        SearchActivity a = start(search("zzz"));
        Fragment f = content(a);
        waitFor("no results", () -> text(f, R.id.search_info).length() > 0);
        assertEquals(Arrays.asList("name=zzz"), finds());
        // Child 2 of the switcher is the no-results view.
        assertEquals(2, ((ViewAnimator) f.getView().findViewById(R.id.switcher)).getDisplayedChild());
        assertEquals(a.getString(R.string.no_results_for), text(f, R.id.search_contextual_text));
        assertEquals("\"zzz\"", text(f, R.id.user_search_text));
        // Zero results read as "no" with the plural wording.
        assertEquals(a.getString(R.string.result_no) + " " + a.getString(R.string.result_for_plural) + " \"zzz\"", text(f, R.id.search_info));
    }
}
