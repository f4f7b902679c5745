/*
 * Pairs a fresh app with the box through the discovery hub, then checks that the pairing survives
 * a restart. The first listed box must be this test's box, shown under the friendly name from its
 * description.xml. The right PIN must lead to the ready view with exactly one paired call, and the
 * next button must start MainActivity. Then clearing the manager and calling init must restore a
 * paired active box. A new home opens on its hubs with no discovery hub and no second pairing.
 */
package com.sollevia.netgem.eetv.home;

import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.fragment.hubs.ContentRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;

import org.junit.Test;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PairingTest extends HomeTest {

    @Test
    public void findsTheBoxAndPairsWithItsPin() throws Exception {
        MainActivity activity = start();
        ListView list = chooseBox(activity);
        Box listed = (Box) list.getAdapter().getItem(0);
        assertEquals(box.baseUrl(), listed.getBaseUrl().replaceAll("/$", ""));
        String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.box_disco_name)).getText().toString();
        assertTrue(get("/description.xml").contains("<friendlyName>" + name + "</friendlyName>"));
        dial(activity, PIN);
        DiscoveryBoxHubFragment hub = find(activity, DiscoveryBoxHubFragment.class);
        waitFor("the ready view", () -> hub.getView().findViewById(R.id.view_start_intro).getVisibility() == android.view.View.VISIBLE);
        assertEquals(1, received("paired").size());
        assertTrue(BoxManager.getInstance().getActiveBox().isPaired());
        assertEquals("MainActivity", opens(activity, onScreen(hub.getView().findViewById(R.id.pairing_next))));

        // a restart: a new process loads the saved pairing, as the application does, and home opens in home at once
        BoxManager.getInstance().setActiveBox(null);
        BoxManager.getInstance().setListBox(new ArrayList<Box>());
        BoxManager.getInstance().init(context());
        assertTrue(BoxManager.getInstance().getActiveBox().isPaired());
        MainActivity home = start();
        settle("the recordings hub", () -> find(home, ContentRecordingsHubFragment.class) != null);
        assertNull(find(home, DiscoveryBoxHubFragment.class));
        assertTrue(texts(find(home, ContentRecordingsHubFragment.class).getView()).contains("Wildlife Diaries"));
        // Still one paired call, so the restarted home did not pair again.
        assertEquals(1, received("paired").size());
    }
}
