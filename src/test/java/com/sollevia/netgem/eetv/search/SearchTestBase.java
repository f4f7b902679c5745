/*
 * Gives the search tests a shared way into the search dialog and ways to read the screen.
 * openSearchDialog must run first: it pairs with the box, waits for recordings, starts home and
 * taps into the dialog, storing from and dialog, which field and search then use. shown, views and
 * text read what a grid or fragment displays by walking the view tree, and finds turns the box's
 * find log into short strings. choose drives the filter dialog that a results grid opens.
 */
package com.sollevia.netgem.eetv.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.fragment.OverflowMenuFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.SearchDialogFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.testing.StandInTest;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the search tests: a screen with the app's search entry, the search dialog, what a grid shows. */
abstract class SearchTestBase extends StandInTest {
    /**
     * Home screen the dialog was opened from; its started intents are read through the shadow.
     */
    FragmentActivity from;
    /**
     * The search dialog last found by awaitDialog, replaced each time a dialog is awaited again.
     */
    SearchDialogFragment dialog;

    /** Pairs, opens home and its search entry (toolbar icon on tablets, the overflow icon's side menu on phones). */
    void openSearchDialog() throws Exception {
        pair();
        // Waits until pairing has filled the recordings, before home starts.
        waitFor("recordings", () -> !RecordingsManager.INSTANCE.getUniqueRecordings().isEmpty());
        from = startHome();
        if (AppManager.getInstance().isTablet()) {
            tap(from.findViewById(R.id.toolbar).findViewById(R.id.iv_search));
        } else {
            tap(from.findViewById(R.id.iv_overflow_menu));
            tap(from.getSupportFragmentManager().findFragmentByTag(OverflowMenuFragment.TAG).getView().findViewById(R.id.iv_search));
        }
        awaitDialog(from.getSupportFragmentManager());
    }

    void awaitDialog(FragmentManager fm) throws Exception {
        // The tagged fragment must be a SearchDialogFragment with a view, since field() and search
        // read views from it.
        waitFor("search dialog", () -> fm.findFragmentByTag("dialog") instanceof SearchDialogFragment
                && ((SearchDialogFragment) fm.findFragmentByTag("dialog")).getView() != null);
        dialog = (SearchDialogFragment) fm.findFragmentByTag("dialog");
    }

    AutoCompleteTextView field() {
        return dialog.getView().findViewById(R.id.auto_complete_textview);
    }

    /** Types the text, presses the search button and returns the screen it started (null: none). */
    Intent search(String text) {
        field().setText(text);
        // Taken before the click, while the dialog still has its activity.
        Activity host = dialog.getActivity();
        dialog.getView().findViewById(R.id.search_dialog_button).performClick();
        // Returns the next started intent and consumes it, or null when the click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    /** What a grid shows under a view: its page titles (phone) and the names of its programme vignettes. */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // Each match is either a header TextView, read as it is, or a vignette whose
        // programme_title is read; a list with RECORDINGS then one vignette gives [RECORDINGS,
        // that title].
        for (View c : views(v)) out.add(((TextView) (c instanceof TextView ? c : c.findViewById(R.id.programme_title))).getText().toString());
        return out;
    }

    static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        // A visible vignette counts, and so does a TextView straight under a RecyclerView (a
        // header); a match isn't searched further, and other groups are walked depth-first in
        // child order.
        if (v instanceof VignetteProgrammeView && v.getVisibility() == View.VISIBLE
                || v instanceof TextView && v.getParent() instanceof android.support.v7.widget.RecyclerView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The searches the box received, as "fieldName=fieldValue". */
    List<String> finds() {
        List<String> out = new ArrayList<>();
        // A name search for Gar logs as name=Gar, and entries keep the log's order.
        for (Map<String, Object> e : received("find")) out.add(e.get("fieldName") + "=" + e.get("fieldValue"));
        return out;
    }

    /** Opens the grid's filter dialog and clicks the row with that label. */
    static void choose(Fragment grid, String label) throws Exception {
        grid.getView().findViewById(R.id.select_filter_type_button).performClick();
        // A one-element array lets the lambda keep the dialog it finds.
        DialogFragment[] d = new DialogFragment[1];
        waitFor("filters", () -> {
            // The dialog may sit under the grid's child manager or its own manager; when both hold
            // one, the later manager wins.
            for (FragmentManager fm : Arrays.asList(grid.getChildFragmentManager(), grid.getFragmentManager()))
                if (fm.findFragmentByTag("FiltersDialogFragment") instanceof DialogFragment) d[0] = (DialogFragment) fm.findFragmentByTag("FiltersDialogFragment");
            // Waits for the dialog's Dialog as well, so its options list can be read.
            return d[0] != null && d[0].getDialog() != null;
        });
        ListView list = d[0].getDialog().findViewById(R.id.options);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter and matched by all of its text joined
            // together.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(shownText(row))) {
                // Clicks by position, using the index as the id too.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails when no row carries the label.
        throw new AssertionError("no option " + label);
    }

    static String shownText(View v) {
        // A TextView gives its own text, and a group joins its descendants' texts depth-first with
        // no separator, so texts "a" and "b" read "ab".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shownText(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
