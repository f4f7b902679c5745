package com.sollevia.netgem.eetv.live;

import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

public class LiveChannelsTest extends StandInTest {

    @Test
    public void listsChannels() throws Exception {
        pair();
        waitFor("live programmes", () -> EpgCurrentProgramsManager.getInstance().hasLivePrograms());
        Activity a = Robolectric.buildActivity(LiveChannelsActivity.class.asSubclass(Activity.class),
                LiveChannelsActivity.makeIntent(context())).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor("grid", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        System.out.println("ITEMS " + list.getAdapter().getItemCount());
    }
}
