package com.sollevia.netgem.eetv.tools;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.EpgActivity;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.activity.StatusActivity;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.loader.CreateScheduledRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.UnskipOccurrenceLoader;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.*;
import com.sollevia.netgem.eetv.core.network.request.*;
import com.sollevia.netgem.eetv.fragment.dialogs.RequestListDialogFragment;
import com.sollevia.netgem.eetv.fragment.hubs.EpgHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ScheduledRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ToolsHubFragment;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.model.Epg;
import com.sollevia.netgem.eetv.widget.EpgView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class OutOfHomeTest extends ToolsTestBase {

    /** Away from home the app offers the out-of-home hubs; the TV guide hub opens the guide. */
    static void outOfHomeHubs() throws Exception {
        goAway();
        FragmentActivity main = start(MainActivity.makeIntent(context()));
        waitFor("out-of-home hubs", () -> find(main.getSupportFragmentManager(), ToolsHubFragment.class) != null);
        EpgHubFragment epgHub = find(main.getSupportFragmentManager(), EpgHubFragment.class);
        assertNotNull(find(main.getSupportFragmentManager(), ScheduledRecordingsHubFragment.class));
        epgHub.getView().findViewById(R.id.tv_guide_button).performClick();
        assertEquals(EpgActivity.makeIntent(main).getComponent(), next(main).getComponent());
    }

    /** Away from home: the TV guide from the cloud, recording a programme from away, the request in the list. */
    @Test
    public void guideAndRecordFromAway() throws Exception {
        pair();
        outOfHomeHubs();

        FragmentActivity guide = start(EpgActivity.makeIntent(context()));
        // tomorrow's tab (after today's, away from home): a film that is still to come, whatever the time now
        ((android.view.ViewGroup) guide.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
        final Program[] film = new Program[1];
        waitFor("the cloud's guide", () -> {
            Epg epg = EpgManager.getInstance().getEpg();
            for (int c = 0; epg != null && c < epg.getChannelCount(); c++)
                for (Program p : epg.getPrograms(c))
                    if (p.getName() != null && p.getName().startsWith("Film") && p.getStartTime().getTime() > System.currentTimeMillis())
                        film[0] = p;
            return film[0] != null;
        });
        // each row holds only its own channel's programmes: the guide asks the cloud channel by channel
        waitFor("every row", () -> {
            Epg epg = EpgManager.getInstance().getEpg();
            for (int c = 0; c < epg.getChannelCount(); c++)
                if (epg.getPrograms(c) == null || epg.getPrograms(c).isEmpty()) return false;
            return epg.getChannelCount() == 3; // the data's TV channels (the guide leaves radio out)
        });
        Epg epg = EpgManager.getInstance().getEpg();
        List<String> asked = received("cloudPrograms").stream().map(e -> String.valueOf(e.get("channelsIds"))).collect(Collectors.toList());
        for (int c = 0; c < epg.getChannelCount(); c++) {
            for (Program p : epg.getPrograms(c))
                assertEquals(p.getName(), epg.getChannel(c).getDvbUrl(), p.getChannelId());
            assertTrue(asked.toString(), asked.contains("[\"" + epg.getChannel(c).getDvbUrl() + "\"]"));
        }
        EpgView view = (EpgView) guide.findViewById(R.id.epg_view);
        Field f = EpgView.class.getDeclaredField("mOnEpgClickListener");
        f.setAccessible(true);
        ((EpgView.OnEpgClickListener) f.get(view)).onProgramClicked(0, 0, film[0]);
        waitFor("programme details", () -> guide.findViewById(R.id.record_btn) != null);
        guide.findViewById(R.id.record_btn).performClick();
        // the answer comes back through the app's command polling (every 30 s out of home), once the request has reached the box
        waitFor("timer at the box", () -> new Scanner(new URL(box.baseUrl() + "/EPG/Timers/getList").openStream()).useDelimiter("\\A").next().contains("Film"));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("timer at the cloud", () -> TimersHelper.getScheduledRecordings() != null && !TimersHelper.getScheduledRecordings().isEmpty());
        assertEquals("Film: The Long Road", TimersHelper.getScheduledRecordings().get(0).getTitle());
        assertTrue(new Scanner(new URL(box.baseUrl() + "/EPG/Timers/getList").openStream()).useDelimiter("\\A").next().contains("Film: The Long Road"));

        // the status screen's request list now shows the request sent from away
        FragmentActivity status = start(StatusActivity.makeIntent(context()));
        assertEquals(context().getString(R.string.remote), ((TextView) status.findViewById(R.id.connection_text_data)).getText().toString());
        status.findViewById(R.id.request_list_btn).performClick();
        DialogFragment list = dialog(status, RequestListDialogFragment.TAG);
        assertEquals(1, ((ViewAnimator) view(list, R.id.switcher)).getDisplayedChild());
        assertEquals(1, ((RecyclerView) view(list, R.id.request_list)).getAdapter().getItemCount());
    }

    /** Away from home the guide's last day comes from the cloud's date range, read as UTC whatever the device's zone. */
    @Test
    public void dateRangeIsTheSameInAnyZone() throws Exception {
        pair();
        goAway();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            DateRange utc = CoreManager.getInstance().getEpgApi().getDateRange();
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
            DateRange newYork = CoreManager.getInstance().getEpgApi().getDateRange();
            assertEquals(utc.getEndDate(), newYork.getEndDate());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** A rejected token (401) is renewed through the cloud's authentication and the call replayed; a series
     *  recorded from away takes an unskip of one of its episodes. */
    @Test
    public void staleTokenRenewedAndSeriesUnskipFromAway() throws Exception {
        Box paired = pair();
        goAway();
        paired.setToken("stale");
        assertEquals("stb-0001", CoreManager.getInstance().getPairedDevicesApi().getPairedDevices().getList().get(0).getApplicationId());
        assertNotEquals("stale", paired.getToken());

        assertNotNull(new CreateScheduledRecordingLoader(context(), new CreateScheduledRecordingRequest().setSeries(true)
                .setSeriesId("s-garden").setChannelId("ch-one"), null).loadInBackground());
        Timer series = CoreManager.getInstance().getTimersApi().getTimers(new GetTimersRequest()).get(0);
        Program episode = series.getConfig().getOOHEvents().get(1);
        MasterUnskipEpisodeCommand unskip = new UnskipOccurrenceLoader(context(), new UnskipOccurrenceRequest()
                .setProgramId(episode.getId()).setSeriesTimerId(Long.parseLong(series.getSeriesTimerId()))).loadInBackground();
        assertEquals(201, unskip.getPlatformCommand().getStatusCode());
        List<PlatformCommand> commands = CoreManager.getInstance().getCommandApi().getCommands(new GetCommandsRequest());
        assertEquals(CommandType.UNSKIP_TIMER, commands.get(commands.size() - 1).getType());
    }
}
