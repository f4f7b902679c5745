package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RemoteControlActivity;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class RemoteControlTest extends StandInTest {

    @Test
    public void sendsKeys() throws Exception {
        pair();
        Activity a = Robolectric.buildActivity(Activity.class, RemoteControlActivity.makeIntent(context())).setup().get();
        android.support.v4.view.ViewPager vp = a.findViewById(R.id.remote_pager);
        System.out.println("DBG " + a.getClass() + " vp=" + vp + " ad=" + (vp == null ? null : vp.getAdapter()) + " ch=" + (vp == null ? -1 : vp.getChildCount()) + " w=" + (vp == null ? -1 : vp.getWidth()) + " frags=" + ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments());
        waitFor("pages", () -> a.findViewById(R.id.ok_btn) != null);
        a.findViewById(R.id.ok_btn).performClick();
        waitFor("ok key", () -> !received("key").isEmpty());
        assertEquals("ok", received("key").get(0).get("key"));
    }
}
