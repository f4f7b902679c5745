/*
 * Checks the tools hub's three buttons from the main screen. openEachEntry is shared with the
 * tablet test, so it compares each started intent with makeIntent's component rather than a fixed
 * class. That component is the phone screen or the tablet one, depending on the configuration.
 */
package com.sollevia.netgem.eetv.tools;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.activity.SettingsActivity;
import com.sollevia.netgem.eetv.activity.StatusActivity;
import com.sollevia.netgem.eetv.fragment.hubs.ToolsHubFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ToolsHubTest extends ToolsTestBase {

    /** From the app's start: help opens the help URL, settings and status open their screens (phone or tablet ones). */
    static void openEachEntry() throws Exception {
        FragmentActivity main = start(MainActivity.makeIntent(context()));
        waitFor("tools hub", () -> find(main.getSupportFragmentManager(), ToolsHubFragment.class) != null);
        View hub = find(main.getSupportFragmentManager(), ToolsHubFragment.class).getView();
        // Discards the one activity that home started on its own, so that the next intent read is
        // the one from the help button.
        next(main);
        hub.findViewById(R.id.help_button).performClick();
        Intent help = next(main);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens a VIEW intent on the help URL taken from the resources, not an app screen.
        assertEquals(Uri.parse(context().getString(R.string.help_url)), help.getData());
        hub.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.makeIntent(main).getComponent(), next(main).getComponent());
        hub.findViewById(R.id.status_button).performClick();
        Intent status = next(main);
        assertEquals(StatusActivity.makeIntent(main).getComponent(), status.getComponent());
        // The status intent is actually started, so the check covers the screen opening and not
        // only being requested.
        start(status);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        pair();
        openEachEntry();
    }
}
