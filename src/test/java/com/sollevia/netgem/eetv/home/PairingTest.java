package com.sollevia.netgem.eetv.home;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        hub.getView().findViewById(R.id.pairing_next).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
    }
}
