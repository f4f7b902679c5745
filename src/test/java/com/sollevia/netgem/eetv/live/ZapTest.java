/*
 * Opens the companion screen's live layer, taps channel 2 and checks that the box receives a zap
 * to 2 and that the layer then closes and hides its list.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.fragment.ChannelsListFragment;

import org.junit.Test;

import java.time.Duration;

/** Job 1, the zap: the live layer of the companion screen opens from its handle, a channel chosen there zaps the TV. */
public class ZapTest extends LiveTestBase {

    @Test
    public void liveLayerOpensZapsAndCloses() throws Exception {
        pairWithLive();
        ChannelsListFragment layer = openLiveLayer();
        assertTrue(layer.isLayerOpened());
        RecyclerView list = layer.getView().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three rows, one per channel, match the three channels and three live programmes that
        // pairWithLive waits for.
        assertEquals(3, list.getAdapter().getItemCount());

        tapChannel(layer, 2);
        waitFor("zap at the box", () -> !received("zap").isEmpty());
        assertEquals(2, ((Number) received("zap").get(0).get("zap")).intValue());
        // The layer is checked as closed only after a second of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layer.isLayerOpened());
        assertEquals(View.GONE, list.getVisibility());
    }
}
