package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.adapter.LiveProgramsAdapter;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ChannelsListFragment;

import org.junit.Test;

import java.time.Duration;

/** Job 1, the zap: the live layer of the companion screen opens from its handle, a channel chosen there zaps the TV. */
public class ZapTest extends LiveTestBase {

    @Test
    public void liveLayerOpensZapsAndCloses() throws Exception {
        pairWithLive();
        // as the toolbar's companion icon does: on what the TV shows
        Program now = CoreManager.getInstance().getLiveApi().getCurrentProgram().getInfo().getEvent().toProgram();
        FragmentActivity a = open(CompanionScreenActivity.makeIntent(context(), now));
        Fragment companion = content(a);
        ChannelsListFragment layer = (ChannelsListFragment) child(companion, "ChannelsListFragment");
        View handle = layer.getView().findViewById(R.id.handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(window, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layer.isLayerOpened());
        RecyclerView list = layer.getView().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        LiveProgramsAdapter adapter = (LiveProgramsAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(adapter.getPositionForChannel(2));
        row.itemView.findViewById(R.id.program_wrapper).performClick();
        waitFor("zap at the box", () -> !received("zap").isEmpty());
        assertEquals(2, ((Number) received("zap").get(0).get("zap")).intValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layer.isLayerOpened());
        assertEquals(View.GONE, list.getVisibility());
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
