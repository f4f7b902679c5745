/*
 * Walks the phone's whole search path: the dialog's completions, the search button starting
 * SearchActivity with a SearchFragment, the list of results grouped by type, and a result opening
 * SeriesCardActivityPhone, whose own search reaches the box. Reading the screen and the box's find
 * log comes from SearchTestBase, and each step waits through waitFor before asserting.
 */
package com.sollevia.netgem.eetv.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SearchActivity;
import com.sollevia.netgem.eetv.activity.phone.SeriesCardActivityPhone;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search job on the phone: typed text, completions, the box's results grouped by programme type, a result opened. */
@Config(qualifiers = "h1000dp")
public class SearchTest extends SearchTestBase {

    @Test
    public void searchShowsGroupedResultsAndOpensOne() throws Exception {
        openSearchDialog();
        field().setText("Gar");
        // "Gar" has exactly one completion, and it is Garden Rescue.
        assertEquals(1, field().getAdapter().getCount());
        assertEquals("Garden Rescue", ((AbstractGridItem) field().getAdapter().getItem(0)).getName());
        // a completion opens the search on its name, again after coming back
        android.view.View completion = field().getAdapter().getView(0, null, (android.view.ViewGroup) dialog.getView());
        for (int i = 0; i < 2; i++) {
            completion.findViewById(R.id.search_suggestions_item).performClick();
            // getNextStartedActivity takes the intent it returns, so each pass checks its own
            // start.
            assertEquals(SearchActivity.class.getName(), shadowOf(dialog.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        Intent started = search("Gar");
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        FragmentActivity a = start(started);
        Fragment f = content(a);
        assertTrue(f instanceof SearchFragment);
        RecyclerView list = f.getView().findViewById(R.id.list);
        // The info line starts with "2 " once both results have arrived.
        waitFor("results", () -> text(f, R.id.search_info).startsWith("2 "));
        // Headers and vignettes in order: RECORDINGS, the recording, COMING SOON, the upcoming
        // episode.
        waitFor("vignettes", () -> shown(list).equals(Arrays.asList("RECORDINGS", "Garden Rescue", "COMING SOON", "Garden Rescue")));
        assertEquals("2 " + a.getString(R.string.result_for_plural) + " \"Gar\"", text(f, R.id.search_info));
        // Only the typed name search reached the box; the completion clicks sent no find.
        assertEquals(Arrays.asList("name=Gar"), finds());

        // the upcoming episode (last vignette) opens its series card, which looks for the series' other episodes
        views(list).get(3).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesCardActivityPhone.class.getName(), card.getComponent().getClassName());
        // The card receives the programme as a parcelable extra that carries its series id.
        Program p = card.getParcelableExtra("EXTRA_PROGRAM");
        assertEquals("s-garden", p.getSerieId());
        start(card);
        // Starting the card makes it search the box by serieId.
        waitFor("series search", () -> finds().contains("serieId=s-garden"));
    }
}
