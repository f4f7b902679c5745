/*
 * Checks that an event raised on the box reaches a paired app. After pairing and starting home,
 * the pairing service is created so that it subscribes. A zap request to the box then makes it
 * notify the app. The test waits for the app to answer that notification with a 200, for the
 * active box's current content to be channel 3, and for the overflow menu's companion button to
 * turn enabled, with the fetch button visible.
 */
package com.sollevia.netgem.eetv.home;

import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.service.PairingService;
import com.sollevia.netgem.eetv.fragment.OverflowMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventsTest extends HomeTest {

    @Test
    public void boxEventsReachTheAppThroughItsSubscription() throws Exception {
        pair();
        MainActivity home = start();
        // the in-home hubs start the pairing service, which subscribes to the box's events
        Robolectric.buildService(PairingService.class).create();
        // The zap below must come after this wait, so that the event it raises has a subscription
        // to go to.
        waitFor("the subscription", () -> !received("subscribe").isEmpty());

        get("/Live/Channels/zap?zap=3");
        waitFor("the event answered", () -> {
            for (Map<String, Object> e : received("notified"))
                if ("CurrentContent".equals(e.get("name")) && String.valueOf(e.get("answer")).contains("200")) return true;
            return false;
        });
        waitFor("the box's content", () -> BoxManager.getInstance().getActiveBox().getCurrentContent() != null
                && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getChannelZap() == 3);
        View menu = find(home, OverflowMenuFragment.class).getView();
        waitFor("the companion button", () -> menu.findViewById(R.id.iv_companion).isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_fetch).getVisibility());
    }
}
