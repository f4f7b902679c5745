/*
 * Checks the phone search dialog's guards and the results screen's edge cases against the box. The
 * button stays off and nothing starts for text that is too short, completions match the starts of
 * words, and a completion or a typed search starts SearchActivity. A search with no match shows
 * the no-results view with a new-search button, and a stopped box leaves the grid on its loading
 * view. Each test starts from openSearchDialog, and finds() reads the box's log to prove which
 * searches reached it.
 */
package com.sollevia.netgem.eetv.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SearchActivity;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the phone search rests on: text length, completions, no match, a new search, a refused search. */
@Config(qualifiers = "h1000dp")
public class SearchRulesTest extends SearchTestBase {

    /**
     * Names of the completion rows the field's adapter holds now, in adapter order.
     */
    private List<String> completions() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < field().getAdapter().getCount(); i++) out.add(((AbstractGridItem) field().getAdapter().getItem(i)).getName());
        return out;
    }

    @Test
    public void shortTextSearchesNothingAndCompletionsMatchWordStarts() throws Exception {
        openSearchDialog();
        View button = dialog.getView().findViewById(R.id.search_dialog_button);
        // With the field empty, the search button starts disabled.
        assertFalse(button.isEnabled());
        assertNull(search(""));
        // search returns null when no activity starts, so a single character searches nothing.
        assertNull(search("G"));
        assertFalse(button.isEnabled());
        // Padding with spaces doesn't make the text long enough: " G " starts nothing either.
        assertNull(search(" G "));
        // Three letters enable the button, and "res" completes to Garden Rescue through the start
        // of its second word.
        field().setText("res");
        assertTrue(button.isEnabled());
        assertEquals(Collections.singletonList("Garden Rescue"), completions());
        // Letters from the middle of a word match nothing.
        field().setText("scue");
        assertEquals(Collections.emptyList(), completions());
        field().setText("wild");
        // The delete icon clears the text and the completions, and turns the button off again.
        dialog.getView().findViewById(R.id.search_delete_image).performClick();
        assertEquals("", field().getText().toString());
        assertEquals(0, field().getAdapter().getCount());
        assertFalse(button.isEnabled());
        // None of these steps sent a find to the box.
        assertTrue(finds().isEmpty());
    }

    @Test
    public void completionOpensSearchForItsProgramme() throws Exception {
        openSearchDialog();
        field().setText("Wild");
        assertEquals(Collections.singletonList("Wildlife Diaries"), completions());
        // Clicks the first completion's row, built by the adapter with a throwaway parent.
        field().getAdapter().getView(0, null, new FrameLayout(from)).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        Fragment f = content(start(started));
        RecyclerView list = f.getView().findViewById(R.id.list);
        // the programme's recording is shown with what the box finds for its name
        waitFor("results", () -> text(f, R.id.search_info).endsWith("\"wildlife diaries\""));
        waitFor("recording", () -> shown(list).containsAll(Arrays.asList("RECORDINGS", "Wildlife Diaries")));
        assertEquals(Collections.singletonList("name=wildlife diaries"), finds());
    }

    @Test
    public void noMatchShowsNoResultsAndOffersANewSearch() throws Exception {
        openSearchDialog();
        SearchActivity a = start(search("zzz"));
        Fragment f = content(a);
        waitFor("no results", () -> text(f, R.id.search_info).length() > 0);
        assertEquals(Collections.singletonList("name=zzz"), finds());
        // Child 2 of the switcher is the no-results view, while child 0 is the loading view that
        // the refused search expects.
        assertEquals(2, ((ViewAnimator) f.getView().findViewById(R.id.switcher)).getDisplayedChild());
        assertEquals(a.getString(R.string.no_results_for), text(f, R.id.search_contextual_text));
        assertEquals("\"zzz\"", text(f, R.id.user_search_text));
        // Zero results read as "no" with the plural wording.
        assertEquals(a.getString(R.string.result_no) + " " + a.getString(R.string.result_for_plural) + " \"zzz\"", text(f, R.id.search_info));

        // A new search reopens the search dialog inside the results fragment; searching from it
        // starts another SearchActivity and finishes this one.
        f.getView().findViewById(R.id.new_search_btn).performClick();
        awaitDialog(f.getChildFragmentManager());
        Intent again = search("Wild");
        assertEquals(SearchActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedSearchLeavesTheResultsEmpty() throws Exception {
        openSearchDialog();
        Intent started = search("Gar");
        // The box stops after the intent is made but before the activity starts, so the activity's
        // search cannot reach it.
        box.stop();
        SearchActivity a = start(started);
        Fragment f = content(a);
        // Done once the box has logged no find and no loader is still running.
        waitFor("refused search", () -> received("find").isEmpty() && !a.getSupportLoaderManager().hasRunningLoaders());
        // neither results nor the no-results view: the grid stays on its loading view
        assertEquals(0, ((ViewAnimator) f.getView().findViewById(R.id.switcher)).getDisplayedChild());
        // No result count is written.
        assertEquals("", text(f, R.id.search_info));
    }
}
