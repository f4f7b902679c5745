/*
 * Checks the status screen in the two states these tests set up: at home with a paired box, and
 * with neither a box nor a network. The two text helpers read a TextView's text, one from the
 * activity and one from a dialog fragment's dialog. The software-version row switches between the
 * app's version and the box's on each tap. The request-list button opens a different dialog
 * depending on the state.
 */
package com.sollevia.netgem.eetv.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.StatusActivity;
import com.sollevia.netgem.eetv.fragment.dialogs.RequestListDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusTest extends ToolsTestBase {

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** In home: connection, versions (app, then the box's on a tap), uptime, terms, and the request list's in-home message. */
    @Test
    public void statusInHome() throws Exception {
        pair();
        FragmentActivity a = openFromTools(R.id.status_button);
        // When paired and at home, the connection row shows the at-home text.
        assertEquals(context().getString(R.string.status_home), text(a, R.id.connection_text_data));
        String app = text(a, R.id.software_version_text_data);
        assertFalse(app.isEmpty());
        // A tap switches the row to the box's version, and the next tap switches back. The app's
        // own version is saved beforehand so the second tap can be checked against it.
        a.findViewById(R.id.software_version).performClick();
        // the version the stand-in's description.xml gives
        assertTrue(box.baseUrl(), text(a, R.id.software_version_text_data).equals("4.2.1"));
        a.findViewById(R.id.software_version).performClick();
        assertEquals(app, text(a, R.id.software_version_text_data));
        // Uptime must be two digits for each of hours, minutes and seconds, for example
        // "00:05:12".
        assertTrue(text(a, R.id.uptime_text_data).matches("\\d\\d:\\d\\d:\\d\\d"));

        a.findViewById(R.id.terms_and_conditions).performClick();
        DialogFragment terms = dialog(a, "dialog");
        assertEquals(context().getString(R.string.terms_and_conditions), text(terms, R.id.dialog_title_text));
        terms.dismiss();

        a.findViewById(R.id.request_list_btn).performClick();
        DialogFragment list = dialog(a, RequestListDialogFragment.TAG);
        // At home the request-list dialog does open, but it shows the not-available title and
        // empty text.
        assertEquals(context().getString(R.string.request_list_not_available_title), text(list, R.id.title));
        assertEquals(context().getString(R.string.request_list_not_available_empty), text(list, R.id.empty_text));
    }

    /** Without a box and without a network: "disconnected", and the request list is not offered. */
    @Test
    public void statusWithoutBoxOrNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no pair() call and no active network, so the screen has neither a box nor
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity a = start(StatusActivity.makeIntent(context()));
        assertEquals(context().getString(R.string.disconnected), text(a, R.id.connection_text_data));
        a.findViewById(R.id.software_version).performClick();
        // With no box, the version tap shows a fixed failure text instead of a version.
        assertEquals("Couldn't retrieve version.", text(a, R.id.software_version_text_data));

        a.findViewById(R.id.request_list_btn).performClick();
        // A plain dialog tagged "dialog" opens here, not the request-list fragment that opens at
        // home.
        DialogFragment d = dialog(a, "dialog");
        assertEquals(context().getString(R.string.request_list_not_available_title), text(d, R.id.dialog_title_text));
    }
}
