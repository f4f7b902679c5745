package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Companion screen on a tablet: the toolbar shows the date, the tweets page and the now-on-TV page. */
@Config(qualifiers = "sw720dp-land")
public class CompanionScreenTabletTest extends StandInTest {

    @Test
    public void showsCurrentContentAndLiveTweets() throws Exception {
        box = CompanionScreenTest.restart(box, CompanionScreenTest.TRENDING);
        pair();
        Activity a = CompanionScreenTest.openOnCurrentContent();
        CompanionScreenTest.liveTweets(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_datetime).getVisibility());
    }
}
