package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.activity.BaseActivity;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExploreTest extends StandInTest {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        long t0 = System.currentTimeMillis();
        pair();
        System.out.println("PAIRED " + (System.currentTimeMillis() - t0));
        waitFor("recordings", () -> !RecordingsManager.INSTANCE.getRecordings().isEmpty());
        android.content.Intent i = RecordingsActivity.makeIntent(context());
        BaseActivity a = (BaseActivity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup().get();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("FRAG " + f);
        RecyclerView list = f.getView().findViewById(R.id.list);
        System.out.println("RECS " + RecordingsManager.INSTANCE.getRecordings().size()+" t="+System.currentTimeMillis());
        try {
            java.util.List<?> pages = com.sollevia.netgem.eetv.helper.GridHelper.createFilteredAndSortedRecordings((com.sollevia.netgem.eetv.fragment.RecordingsFragment) f, RecordingsManager.INSTANCE.getRecordings(), com.sollevia.netgem.eetv.model.FilterType.ALL_RECORDINGS, com.sollevia.netgem.eetv.model.SortType.DATE, 6);
            System.out.println("PAGES " + pages);
            ((com.sollevia.netgem.eetv.adapter.GridAdapter) list.getAdapter()).setItems((java.util.List) pages, false, com.sollevia.netgem.eetv.core.model.GridItem.DescriptorType.RECORDING);
            System.out.println("ADAPTER " + list.getAdapter().getItemCount());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        waitFor("grid", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("COUNT " + list.getAdapter().getItemCount());
        System.out.println("INFO " + ((TextView) f.getView().findViewById(R.id.recordings_info)).getText());
    }
}
