package com.sollevia.netgem.eetv.home;

import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProbeHomeTest extends StandInTest {
    @Test
    public void probe() throws Exception {
        pair();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("x", () -> false);
    }
}
