/*
 * Makes the series of what is on channel 2 a favourite through its series card, then checks what
 * the box received, the favourites manager and the my-programmes grid. A second tap on the same
 * card removes the series. Each tap leads to one more "favorites" message at the box, which holds
 * the list as it then stands.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MyProgramsActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;

import org.junit.Test;

/** Job 3 on the phone (MyProgramsTabletTest runs it on the tablet): a series made a favourite on its card shows in my programmes; removing it takes it off. */
public class MyProgramsTest extends LiveTestBase {

    @Test
    public void favouriteProgrammeShowsAndGoes() throws Exception {
        pairWithLive();
        Program p = ProgramHelper.getLiveProgramForGivenChannel(2);
        toggleFavourite(p);
        // The first message's body carries the series id; the second, sent after removal, no
        // longer does.
        waitFor("favourites sent to the box", () -> received("favorites").size() == 1);
        assertTrue(received("favorites").get(0).get("body").toString().contains(p.getSerieId()));
        assertTrue(FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(p.getSerieId()));

        FragmentActivity a = start(MyProgramsActivity.makeIntent(context()));
        Fragment f = content(a);
        waitFor("favourite in my programmes", () -> items(f).size() == 1);
        assertEquals(p.getSerieId(), items(f).get(0).getWrappedProgram().getSerieId());
        // The screen is closed so that a new one is opened for the empty check after removal.
        a.finish();

        toggleFavourite(p);
        waitFor("emptied favourites sent to the box", () -> received("favorites").size() == 2);
        assertFalse(received("favorites").get(1).get("body").toString().contains(p.getSerieId()));
        FragmentActivity b = start(MyProgramsActivity.makeIntent(context()));
        ViewAnimator switcher = content(b).getView().findViewById(R.id.switcher);
        waitFor("my programmes empty", () -> switcher.getDisplayedChild() == 2);
    }

    /** Opens the programme's series card and taps its favourite button, as a user does. */
    static void toggleFavourite(Program p) throws Exception {
        FragmentActivity card = start(SeriesCardActivity.makeIntent(context(), p));
        // The button is clicked only once a listener is set, because performClick on a view with
        // no listener does nothing.
        waitFor("favourite button", () -> card.findViewById(R.id.favorite_button) != null
                && card.findViewById(R.id.favorite_button).hasOnClickListeners());
        View button = card.findViewById(R.id.favorite_button);
        button.performClick();
        card.finish();
    }
}
