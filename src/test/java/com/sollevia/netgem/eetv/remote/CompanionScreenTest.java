package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CompanionScreenTest extends StandInTest {

    /** The stand-in's data with channel 1 showing only its trending programme. */
    @BeforeClass
    public static void trendingData() throws Exception {
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/box/data/standin.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject ch = d.getAsJsonArray("channels").get(0).getAsJsonObject();
        JsonArray slots = new JsonArray();
        slots.add(ch.getAsJsonArray("slots").get(1));
        ch.add("slots", slots);
        File f = File.createTempFile("standin", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), d.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", f.getPath());
    }

    @AfterClass
    public static void defaultData() {
        System.clearProperty("standin.data");
    }

    @Test
    public void showsCurrentContentAndLiveTweets() throws Exception {
        pair();
        waitFor("live programmes", () -> EpgCurrentProgramsManager.getInstance().hasLivePrograms());
        Program p = ProgramHelper.getLiveProgramForGivenChannel(1);
        UpdateManager.getInstance().updateTrendingPrograms();
        waitFor("trending", () -> CurrentTrendingProgramsManager.getInstance().isTrending(p));
        CoreManager.getInstance().getLiveApi().getCurrentProgram();
        Activity a = Robolectric.buildActivity(CompanionScreenActivity.class, CompanionScreenActivity.makeIntent(context(), p)).setup().get();
        try { waitFor("x", () -> false); } catch (Throwable t) { }
        ViewPager vp = a.findViewById(R.id.companion_pager);
        System.out.println("DBG pager " + vp.getAdapter().getCount() + " cur=" + vp.getCurrentItem() + " ch=" + vp.getChildCount() + " frags=" + ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments());
        System.out.println("DBG name " + ((TextView) a.findViewById(R.id.program_name)).getText() + " trending=" + CurrentTrendingProgramsManager.getInstance().getTrendingEventsMap() + " p=" + p.getName() + " " + p.getId());
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f instanceof com.sollevia.netgem.eetv.fragment.CompanionMainFragment) System.out.println("DBG main " + f.getView() + " " + ((TextView) f.getView().findViewById(R.id.program_name)).getText()+ " / " + ((TextView) f.getView().findViewById(R.id.companion_description)).getText());
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f instanceof com.sollevia.netgem.eetv.fragment.CompanionScreenFragment) for (String n : new String[]{"mContentBoxResponse","mProgram","mFailedPollingCount","mUpdatingProgramPosition","mLiveHashTag","mLastTelecastProgramId"}) { java.lang.reflect.Field fl = f.getClass().getDeclaredField(n); fl.setAccessible(true); System.out.println("DBG " + n + "=" + fl.get(f)); }
        System.out.println("DBG log " + box.log());
        waitFor("name", () -> a.findViewById(R.id.program_name) != null && "Garden Rescue".equals(((TextView) a.findViewById(R.id.program_name)).getText().toString()));
        waitFor("tweets", () -> a.findViewById(R.id.tweets) != null && ((RecyclerView) a.findViewById(R.id.tweets)).getAdapter().getItemCount() > 0);
        System.out.println("DBG " + box.log());
    }
}
