/*
 * Exercises the settings screen against a paired box. It covers renaming the TV, unpairing through
 * the confirmation dialog, leaving the box with change box, and how the screen behaves offline and
 * when the cloud has already dropped this device. Assertions read both the screen's texts and the
 * managers' state: BoxManager for the active and listed boxes, and PreferencesHelper for the saved
 * name. The entries received under "unpaired" show whether an unpair request left the phone.
 * Dialogs are looked up by fragment tag, after waiting until they appear.
 */
package com.sollevia.netgem.eetv.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.activity.SettingsActivity;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.model.Box;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ToolsTestBase {

    /** Rename the TV (kept on the phone under the box's key), then unpair after the confirmation. */
    @Test
    public void renameThenUnpair() throws Exception {
        Box box = pair();
        // Opens the screen through the tools hub, as a user would, rather than with a direct
        // intent.
        FragmentActivity a = openFromTools(R.id.settings_button);
        assertEquals(box.getFriendlyName(), ((TextView) a.findViewById(R.id.box_identifier_text_data)).getText().toString());

        tap(a.findViewById(R.id.tv_name_btn));
        DialogFragment edit = dialog(a, "nameDialog");
        ((EditText) view(edit, R.id.et_settings_tv_name)).setText("den");
        // The name is typed as "den". The screen then shows "DEN'S TV", while the preference keeps
        // only "DEN".
        view(edit, R.id.btn_name_save).performClick();
        assertEquals("DEN'S TV", ((TextView) a.findViewById(R.id.tv_name_text_data)).getText().toString());
        // The saved name is looked up by the box's device key.
        assertEquals("DEN", PreferencesHelper.getBoxNameFromId(context(), box.getDeviceKey()));

        tap(a.findViewById(R.id.unpair_btn));
        // The unpair button only opens a confirmation dialog; the request goes out once it is
        // confirmed.
        view(dialog(a, "dialog"), R.id.dialog_button_confirm).performClick();
        // There are two separate waits because the box receiving the request does not by itself
        // mean the app has already dropped the box.
        waitFor("unpaired at the box", () -> !received("unpaired").isEmpty());
        waitFor("box dropped", () -> BoxManager.getInstance().getActiveBox() == null);
        assertEquals(UUIDManager.getInstance().getDeviceUuid().toString(), received("unpaired").get(0).get("applicationId"));
        assertFalse(BoxManager.getInstance().getListBox().contains(box));
        // After unpairing, the screen sends the user back to the main activity.
        assertEquals(MainActivity.makeIntent(a).getComponent(), next(a).getComponent());
    }

    /** Change box forgets the active box but keeps it as the last paired one; nothing reaches the box. */
    @Test
    public void changeBoxGoesBackToDiscovery() throws Exception {
        Box box = pair();
        FragmentActivity a = start(SettingsActivity.makeIntent(context()));
        a.findViewById(R.id.box_identifier_btn).performClick();
        DialogFragment d = dialog(a, "dialog");
        // Cancelling the confirmation must leave the same Box object active.
        view(d, R.id.dialog_button_cancel).performClick();
        assertTrue(BoxManager.getInstance().getActiveBox() == box);

        a.findViewById(R.id.box_identifier_btn).performClick();
        view(dialog(a, "dialog"), R.id.dialog_button_confirm).performClick();
        // Confirming clears the active box but keeps it in the box list. Unpair, by contrast,
        // removes it from the list.
        assertNull(BoxManager.getInstance().getActiveBox());
        assertTrue(BoxManager.getInstance().getListBox().contains(box));
        assertEquals(MainActivity.makeIntent(a).getComponent(), next(a).getComponent());
        // No unpair request was received, so change box acts only on the phone.
        assertTrue(received("unpaired").isEmpty());

        // A freshly started settings screen shows the no-box text, which confirms the cleared
        // state is what the screen reads when it starts.
        FragmentActivity again = start(SettingsActivity.makeIntent(context()));
        assertEquals(context().getString(R.string.settings_identifier_none),
                ((TextView) again.findViewById(R.id.box_identifier_text_data)).getText().toString());
    }

    /** Without a network the box sections are hidden; an empty name can't be saved; a refused unpair at the cloud
     *  still forgets the box here. */
    @Test
    public void rulesAndRefusals() throws Exception {
        Box box = pair();
        // Keeps the current network so it can be restored after the offline part.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how this test presents no connectivity to the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity offline = start(SettingsActivity.makeIntent(context()));
        assertEquals(View.GONE, offline.findViewById(R.id.box_identifier).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.unpair_device).getVisibility());
        offline.findViewById(R.id.tv_name_btn).performClick();
        DialogFragment edit = dialog(offline, "nameDialog");
        EditText name = (EditText) view(edit, R.id.et_settings_tv_name);
        name.setText("");
        // An empty name disables save, and a single character enables it again.
        assertFalse(view(edit, R.id.btn_name_save).isEnabled());
        name.setText("x");
        assertTrue(view(edit, R.id.btn_name_save).isEnabled());
        // The field upper-cases what is typed, so "x" reads back as "X".
        assertEquals("X", name.getText().toString());

        // The network is restored before the unpair part, which needs the cloud.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Removes the device at the cloud with the paired box's token, so the app's own unpair
        // request is refused afterwards. Here this.box is the test's server, while the local box
        // is the paired Box model.
        HttpURLConnection c = (HttpURLConnection) new URL(this.box.baseUrl() + "/cloud/crm/device/unregister").openConnection();
        c.setRequestProperty("Ntg-Auth-Token", box.getToken());
        assertEquals(200, c.getResponseCode());
        FragmentActivity a = start(SettingsActivity.makeIntent(context()));
        a.findViewById(R.id.unpair_btn).performClick();
        view(dialog(a, "dialog"), R.id.dialog_button_confirm).performClick();
        // The app forgets the box even though the cloud refused its unpair.
        waitFor("box dropped", () -> BoxManager.getInstance().getActiveBox() == null);
        // Exactly one "unpaired" entry means only the direct unregister above was received; the
        // refused request from the app adds none.
        assertEquals(1, received("unpaired").size());
        assertFalse(BoxManager.getInstance().getListBox().contains(box));
    }
}
