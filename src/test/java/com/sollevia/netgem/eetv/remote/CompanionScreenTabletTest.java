package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Companion screen on a tablet, opened from home with the toolbar's companion icon: the toolbar shows the date,
 *  the tweets page and the now-on-TV page. */
@Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
public class CompanionScreenTabletTest extends StandInTest {

    @Test
    public void showsCurrentContentAndLiveTweets() throws Exception {
        box = CompanionScreenTest.restart(box, CompanionScreenTest.TRENDING);
        pair();
        CompanionScreenTest.loadTrending();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = home.findViewById(R.id.iv_companion);
        // enabled once the app has read what the TV shows; tapped as a finger can, where it shows with a size
        waitFor("the companion icon", () -> CompanionScreenTest.tick() && icon.isEnabled()
                && icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        Activity a = start(Shadows.shadowOf(home).getNextStartedActivity());
        CompanionScreenTest.liveTweets(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_datetime).getVisibility());
    }
}
