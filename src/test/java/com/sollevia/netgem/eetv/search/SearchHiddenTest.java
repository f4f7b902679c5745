/*
 * Runs a phone search whose results the grid keeps out of view at first, then unlocks them through
 * the HIDDEN filter and the parental code dialog. The static block writes an edited copy of the
 * box's data file and points the standin.data system property at it before any test in the class
 * runs. dial waits for each new code dialog and types on its keypad, and the box's checkCode log
 * records each attempt in order.
 */
package com.sollevia.netgem.eetv.search;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.model.FilterType;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Results on a hidden channel: kept out of the grid until the HIDDEN filter's parental code is accepted by the box. */
@Config(qualifiers = "h1000dp")
public class SearchHiddenTest extends SearchTestBase {
    static {
        // Runs once when the class loads, so the edited data is in place before the first test; a
        // failed read or write stops the class from initialising.
        try {
            File data = File.createTempFile("standin-hidden", ".json");
            data.deleteOnExit();
            String json = new String(Files.readAllBytes(Paths.get("stubs/box/data/standin.json")), StandardCharsets.UTF_8);
            // Adds "hidden": true right after channel Three's name; the replace matches only that
            // exact text, space and trailing comma included, and leaves the file unchanged if it
            // is laid out any other way.
            Files.write(data.toPath(), json.replace("\"name\": \"Three\",", "\"name\": \"Three\", \"hidden\": true,").getBytes(StandardCharsets.UTF_8));
            System.setProperty("standin.data", data.getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void hiddenResultsShowAfterTheParentalCode() throws Exception {
        openSearchDialog();
        FragmentActivity a = start(search("Late"));
        Fragment f = content(a);
        RecyclerView list = f.getView().findViewById(R.id.list);
        waitFor("results", () -> text(f, R.id.search_info).length() > 0);
        // The search has answered, yet the grid shows nothing, not even a group header.
        assertEquals(Collections.emptyList(), shown(list));

        choose(f, f.getString(FilterType.HIDDEN.getTitle()));
        // a wrong code is refused by the box and the code is asked again; the right one shows the hidden results
        DialogFragment first = dial(a, null, "1111");
        // The box logs one checkCode per attempt, and the first one is refused.
        waitFor("refused code", () -> received("checkCode").size() == 1);
        assertEquals(false, received("checkCode").get(0).get("success"));
        // Passing the refused dialog makes dial wait for the dialog that replaced it, rather than
        // typing on the old one again.
        dial(a, first, "0000");
        waitFor("hidden results", () -> shown(list).containsAll(Arrays.asList("RECORDINGS", "Late Show")));
        assertEquals(true, received("checkCode").get(1).get("success"));
        // Unlocking sent no second find: the box received only the one name search.
        assertEquals(Collections.singletonList("name=Late"), finds());
    }

    /**
     * The dialog currently under the "dialog" tag, or null when there is none.
     */
    private static DialogFragment code(FragmentActivity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Types the code on the code dialog that replaced the previous one (null: the first one). */
    private static DialogFragment dial(FragmentActivity a, DialogFragment previous, String digits) throws Exception {
        // Waits for a dialog other than previous whose Dialog is built, so the clicks land on the
        // new keypad.
        waitFor("code dialog", () -> code(a) != null && code(a) != previous && code(a).getDialog() != null);
        DialogFragment d = code(a);
        // Only the 0 and 1 keys are mapped: each digit c indexes the array as c - '0', so '1'
        // picks pin_request_kb_1.
        int[] keys = {R.id.pin_request_kb_0, R.id.pin_request_kb_1};
        for (char c : digits.toCharArray()) d.getDialog().findViewById(keys[c - '0']).performClick();
        d.getDialog().findViewById(R.id.pin_request_kb_ok).performClick();
        return d;
    }
}
