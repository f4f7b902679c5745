/*
 * Runs pairing and then the horizontal hub layout on a large landscape tablet configuration. After
 * the right PIN, the ready view's next button leads to MainActivity once the looper has settled. A
 * fresh MainActivity then shows five hubs in the horizontal pager and opens on index 1. It lists
 * channel Two HD and the recording Wildlife Diaries, and every tab of the strip moves the pager to
 * its hub.
 */
package com.sollevia.netgem.eetv.home;

import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.hubs.ContentLiveTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ContentRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;
import com.sollevia.netgem.eetv.widget.HubsViewPager;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.SmartTabLayoutAlignCenter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "sw720dp-land")
public class TabletTest extends HomeTest {

    @Test
    public void pairsThenShowsTheHorizontalHubs() throws Exception {
        MainActivity discovery = start();
        chooseBox(discovery);
        dial(discovery, PIN);
        View hub = find(discovery, DiscoveryBoxHubFragment.class).getView();
        waitFor("the ready view", () -> hub.findViewById(R.id.view_start_intro).getVisibility() == View.VISIBLE);
        assertEquals(1, received("paired").size());
        hub.findViewById(R.id.pairing_next).performClick();
        // on tablets home opens once the live programmes are loaded
        settle("home", () -> org.robolectric.Shadows.shadowOf(discovery).peekNextStartedActivity() != null);
        // The new bare View has no click action, so opens only reads the intent the next button
        // queued.
        assertEquals("MainActivity", opens(discovery, new View(discovery)));

        MainActivity activity = start();
        settle("the hubs' content", () -> find(activity, ContentLiveTvHubFragment.class) != null
                && find(activity, ContentRecordingsHubFragment.class) != null);
        HubsViewPager pager = activity.findViewById(R.id.horizontal_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(find(activity, ContentLiveTvHubFragment.class).getView()).contains("Two HD"));
        assertTrue(texts(find(activity, ContentRecordingsHubFragment.class).getView()).contains("Wildlife Diaries"));
        // each tab of the strip moves the pager to its hub
        SmartTabLayoutAlignCenter tabs = activity.findViewById(R.id.indicator);
        // From the last tab down, so every click moves the pager off the page it was on, and the
        // assert sees a real move.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            tabs.getTabAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
