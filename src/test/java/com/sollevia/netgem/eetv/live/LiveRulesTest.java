/*
 * Covers live edge cases on box data edited once for the whole class: a channel 4 with no
 * programmes, and a box set to refuse favourites. The placeholder test checks that channel 4 holds
 * a placeholder programme and that tapping it in the live layer leaves the layer open. Only the
 * later tap on channel 3 may reach the box as a zap. The favourites test checks that a refused
 * favourite is taken back, and a last test checks two French category names.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ViewAnimator;

import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;
import com.sollevia.netgem.eetv.activity.MyProgramsActivity;
import com.sollevia.netgem.eetv.core.helper.CategoryHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ChannelsListFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Error paths: a channel with nothing on (placeholder, no zap) and a box that refuses the favourites. */
public class LiveRulesTest extends LiveTestBase {

    /** The stand-in's data plus channel 4 with no programmes, on a box that refuses favourites. */
    @BeforeClass
    public static void data() throws Exception {
        // The edited data's file path goes into the standin.data property before any test of the
        // class runs.
        System.setProperty("standin.data", editedData(d -> {
            d.getAsJsonObject("box").addProperty("refuseFavorites", true);
            // Channel 4 gets only an id, a zap and a name, with no programmes.
            d.getAsJsonArray("channels").add(JsonParser.parseString("{\"id\": \"ch-four\", \"zap\": 4, \"name\": \"Four\"}"));
        }).getPath());
    }

    @AfterClass
    public static void defaultData() {
        // Cleared after the class, so later classes get the default data.
        System.clearProperty("standin.data");
    }

    @Test
    public void channelWithNothingOnShowsPlaceholderAndIsNotZapped() throws Exception {
        pairWithLive(4, 3);
        Fragment grid = content(start(LiveChannelsActivity.makeIntent(context())));
        waitFor("four channels", () -> zaps(grid).equals(Arrays.asList(1, 2, 3, 4)));
        List<GridItem> items = items(grid);
        // Index 3 is zap 4 in the order just checked.
        assertTrue(ProgramHelper.isPlaceholderProgram(items.get(3).getWrappedProgram()));

        ChannelsListFragment layer = openLiveLayer();
        tapChannel(layer, 4);
        slide(layer);
        assertTrue(layer.isLayerOpened());
        // The single zap asserted below is then 3 only if the earlier tap on channel 4 sent
        // nothing to the box.
        tapChannel(layer, 3);
        waitFor("zap at the box", () -> !received("zap").isEmpty());
        assertEquals(1, received("zap").size());
        assertEquals(3, ((Number) received("zap").get(0).get("zap")).intValue());
    }

    @Test
    public void refusedFavouriteIsTakenBack() throws Exception {
        pairWithLive(4, 3);
        Program p = ProgramHelper.getLiveProgramForGivenChannel(2);
        MyProgramsTest.toggleFavourite(p);
        // Waits for both conditions: one favourites call at the box, and the programme's series no
        // longer counted as a favourite in the app.
        waitFor("refused and taken back", () -> received("favorites").size() == 1
                && !FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(p.getSerieId()));
        ViewAnimator switcher = content(start(MyProgramsActivity.makeIntent(context()))).getView().findViewById(R.id.switcher);
        // My programmes then shows switcher child 2, with the refused favourite gone from it.
        waitFor("my programmes empty", () -> switcher.getDisplayedChild() == 2);
    }

    /** The box's French labels take the English category that the grids group by, each its own. */
    @Test
    public void frenchCategoriesTakeTheirEnglishNames() {
        assertEquals("Entertainment", CategoryHelper.mapCategory("Divertissement"));
        assertEquals("LifeStyle", CategoryHelper.mapCategory("Magazine"));
    }
}
