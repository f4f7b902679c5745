/*
 * Checks the ways pairing can fail, and a search in which no box answers. A wrong PIN must bring
 * the PIN dialog back with the wrong-PIN text. For the other refusals, activityError restarts the
 * box on an edited copy of its default data and pairs with the right PIN. It then maps the error
 * text the discovery hub shows back to a string id. In every pairing case the box has recorded no
 * paired call and no box is active.
 */
package com.sollevia.netgem.eetv.home;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;
import com.sollevia.netgem.eetv.standin.StandInBox;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each pairing refusal shows the error the discovery hub has for it, and nothing is paired. */
public class PairingErrorsTest extends HomeTest {

    @Test
    public void wrongPinAsksForItAgain() throws Exception {
        MainActivity activity = start();
        chooseBox(activity);
        dial(activity, "9999");
        waitFor("the PIN asked again", () -> find(activity, DialRequestDialogFragment.class) != null
                && find(activity, DialRequestDialogFragment.class).getView() != null);
        // The body text is what tells a PIN asked again from the first prompt, since the dialog's
        // presence alone looks the same.
        assertEquals(activity.getString(R.string.wrong_pin_text), ((TextView) find(activity, DialRequestDialogFragment.class)
                .getView().findViewById(R.id.pin_request_body_text)).getText().toString());
        assertTrue(received("paired").isEmpty());
        assertNull(BoxManager.getInstance().getActiveBox());
    }

    @Test
    public void boxWithNoRoomLeftSaysSo() throws Exception {
        // Changing maxDevices from 5 to 0 in the box's data leaves it no room for another device.
        assertEquals(activityError("\"maxDevices\": 5", "\"maxDevices\": 0"), R.string.max_pairing_reached_message);
    }

    @Test
    public void refusedRegistrationInterruptsPairing() throws Exception {
        // Inserting other at the start of the registerKey value changes the key the box holds, so
        // "abc" would become "otherabc".
        assertEquals(activityError("\"registerKey\": \"", "\"registerKey\": \"other"), R.string.pairing_interrupted_message);
    }

    /** Restarts the stand-in with its data changed, pairs with the right PIN and answers the error shown. */
    private int activityError(String from, String to) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(StandInBox.DEFAULT_DATA)), StandardCharsets.UTF_8);
        // Guards the replace below: if the text were absent, replace would change nothing and the
        // box would pair normally.
        assertTrue(data.contains(from));
        File changed = File.createTempFile("standin", ".json");
        changed.deleteOnExit();
        Files.write(changed.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        // The running box is stopped and a new one is started on the edited file. Its SSDP address
        // is set in the property before start(), so the activity begins after the property names
        // the new box.
        box.stop();
        box = StandInBox.start(0, 0, changed);
        System.setProperty("eetv.ssdp.address", box.ssdpAddress());
        MainActivity activity = start();
        chooseBox(activity);
        dial(activity, PIN);
        View hub = find(activity, DiscoveryBoxHubFragment.class).getView();
        waitFor("the error view", () -> hub.findViewById(R.id.error_pairing_main).getVisibility() == View.VISIBLE);
        assertTrue(received("paired").isEmpty());
        assertNull(BoxManager.getInstance().getActiveBox());
        String shown = ((TextView) hub.findViewById(R.id.error_paring_message)).getText().toString();
        // Answers the id whose string equals the shown text, or 0 for any other text. A wrong or
        // missing error then fails the caller's assertEquals against 0.
        return shown.equals(activity.getString(R.string.max_pairing_reached_message)) ? R.string.max_pairing_reached_message
                : shown.equals(activity.getString(R.string.pairing_interrupted_message)) ? R.string.pairing_interrupted_message : 0;
    }

    @Test
    public void searchWithNoBoxAnsweringSaysSo() throws Exception {
        // With the box stopped and the manager's box list emptied, no box left from earlier tests
        // can fill the list.
        box.stop();
        BoxManager.getInstance().setListBox(new ArrayList<>());
        MainActivity activity = start();
        ViewAnimator animator = find(activity, DiscoveryBoxHubFragment.class).getView().findViewById(R.id.discovery_animator);
        // the search gives up after 15 s and the next one starts a second later
        settle("no box found", () -> animator.getDisplayedChild() == 2);
        // Besides the animator showing child 2, the list's adapter must be empty, so no box was
        // listed at all.
        assertEquals(0, ((android.widget.ListView) animator.findViewById(R.id.boxes_list)).getAdapter().getCount());
    }
}
