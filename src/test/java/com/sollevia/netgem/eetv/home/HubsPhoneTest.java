/*
 * Drives the phone home screen of a paired app once the live, recordings and replay hubs exist. It
 * checks the vertical pager's five hub titles and that the pager opens on Live TV. It checks that
 * the hubs show the box's channels, recordings and replay programmes, and that each hub button
 * starts its own screen. Last, every row of the overflow side menu must move the pager to the
 * matching hub.
 */
package com.sollevia.netgem.eetv.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.OverflowMenuFragment;
import com.sollevia.netgem.eetv.fragment.VerticalHubsFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ContentLiveTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ContentRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ContentReplayHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.PersonalTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ToolsHubFragment;

import org.junit.Test;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HubsPhoneTest extends HomeTest {

    @Test
    public void inHomeHubsShowTheBoxAndOpenTheirScreens() throws Exception {
        pair();
        MainActivity activity = start();
        // settle is used rather than waitFor because these hubs fill only as the main looper's
        // clock moves on, which settle does each turn.
        settle("the hubs' content", () -> find(activity, ContentLiveTvHubFragment.class) != null
                && find(activity, ContentRecordingsHubFragment.class) != null && find(activity, ContentReplayHubFragment.class) != null);
        VerticalViewPager pager = activity.findViewById(R.id.vertical_viewpager);
        PagerAdapter hubs = pager.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < hubs.getCount(); i++) names.append(hubs.getPageTitle(i)).append(',');
        assertEquals("My TV,Live TV,Recordings,Replay,Tools & Help,", names.toString());
        // Index 1 is Live TV in the titles just checked, so home opens on live rather than on My
        // TV.
        assertEquals(1, pager.getCurrentItem());

        View live = find(activity, ContentLiveTvHubFragment.class).getView();
        String channels = get("/Live/Channels/getList");
        // Each hub line matching one of the three channel names must be a name in the box's
        // channel list JSON, as "name":"Two HD". Lines matching none of them, such as headings,
        // are skipped.
        for (String channel : texts(live).split("\n"))
            if (channel.matches("One|Two HD|Three")) assertTrue(channels.contains("\"name\":\"" + channel + "\""));
        assertTrue(texts(live).contains("Two HD"));
        // each channel shows once, the one on the box among them
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (String channel : texts(live).split("\n")) if (channel.matches("One|Two HD|Three")) shown.add(channel);
        // A set drops duplicates, so equal sizes mean no channel is shown twice. For example,
        // [One, Two HD, Two HD] gives a set of 2 against a list of 3. The list is the failure
        // message.
        assertEquals(shown.toString(), new java.util.HashSet<>(shown).size(), shown.size());
        View recordings = find(activity, ContentRecordingsHubFragment.class).getView();
        assertTrue(get("/PVR/Records/getList?type=regular").contains("Wildlife Diaries"));
        assertTrue(texts(recordings).contains("Wildlife Diaries"));
        assertTrue(texts(recordings).contains("Late Show"));
        View replay = find(activity, ContentReplayHubFragment.class).getView();
        assertTrue(texts(replay).contains("Quiz Night"));

        // opens strips the package and any Phone or Tablet suffix from the started class, so these
        // compare bare names such as EpgActivity.
        assertEquals("EpgActivity", opens(activity, live.findViewById(R.id.tv_guide_button)));
        assertEquals("LiveChannelsActivity", opens(activity, live.findViewById(R.id.live_channels_button)));
        assertEquals("RecordingsActivity", opens(activity, recordings.findViewById(R.id.all_recordings_button)));
        assertEquals("SeriesCardActivity", opens(activity, replay.findViewById(R.id.programme_1)));
        View personal = find(activity, PersonalTvHubFragment.class).getView();
        assertTrue(texts(personal).contains(activity.getString(R.string.my_programs_title)));
        assertEquals("MyChannelsActivity", opens(activity, personal.findViewById(R.id.my_channels_button)));
        assertEquals("MyProgramsActivity", opens(activity, personal.findViewById(R.id.my_programmes_button)));
        View tools = find(activity, ToolsHubFragment.class).getView();
        assertEquals("SettingsActivity", opens(activity, tools.findViewById(R.id.settings_button)));
        assertEquals("StatusActivity", opens(activity, tools.findViewById(R.id.status_button)));

        // the side menu that the overflow icon opens lists the hubs and each row moves the pager to its hub
        tap(activity.findViewById(R.id.iv_overflow_menu));
        ListView menu = find(activity, OverflowMenuFragment.class).getView().findViewById(R.id.navigation_options);
        // One menu row per hub, so every hub can be reached from the menu.
        assertEquals(hubs.getCount(), menu.getAdapter().getCount());
        // Going from the last row down to 0 means each click moves the pager off the page the
        // previous click left. A pager already on the asked item would pass without the row doing
        // anything.
        for (int i = menu.getAdapter().getCount() - 1; i >= 0; i--) {
            menu.performItemClick(null, i, i);
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
