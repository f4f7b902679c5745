/*
 * On the phone, checks the live channels grid end to end. The three channels are listed by zap.
 * The HD filter leaves only zap 2 and is kept in the live hub's filter state. The category sort is
 * kept for a newly started screen. A tap on the first programme tile starts the video player.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import org.junit.Test;

import java.util.Arrays;

/** Job 1 on the phone: the live channels grid, filtered and sorted through the filter dialog, a tap plays live. */
public class LiveChannelsTest extends LiveTestBase {

    @Test
    public void listsFiltersSortsAndOpensLive() throws Exception {
        pairWithLive();
        FragmentActivity a = start(LiveChannelsActivity.makeIntent(context()));
        Fragment f = content(a);
        RecyclerView list = f.getView().findViewById(R.id.list);
        waitFor("all channels by number", () -> zaps(f).equals(Arrays.asList(1, 2, 3)));

        f.getView().findViewById(R.id.select_filter_type_button).performClick();
        DialogFragment d = dialog(f, "FiltersDialogFragment");
        choose(d, R.id.options, context().getString(FilterType.HD.getTitle()));
        waitFor("HD channels only", () -> zaps(f).equals(Arrays.asList(2)));
        assertEquals(FilterType.HD, FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.LIVE));
        assertTrue(((TextView) f.getView().findViewById(R.id.selected_filter_type)).getText().toString()
                .contains(context().getString(FilterType.HD.getTitle())));

        // Unlike the tablet, which has a separate sort button, both the filter and the sort are
        // chosen from the dialog the filter button opens.
        f.getView().findViewById(R.id.select_filter_type_button).performClick();
        choose(dialog(f, "FiltersDialogFragment"), R.id.options, context().getString(FilterType.ALL.getTitle()));
        f.getView().findViewById(R.id.select_filter_type_button).performClick();
        choose(dialog(f, "FiltersDialogFragment"), R.id.options, context().getString(SortType.CATEGORY.getTitle()));
        assertEquals(SortType.CATEGORY, FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.LIVE));
        // the hub's sort is kept for the next screen
        Fragment next = content(start(LiveChannelsActivity.makeIntent(context())));
        assertTrue(((TextView) next.getView().findViewById(R.id.selected_sort_type)).getText().toString()
                .contains(context().getString(SortType.CATEGORY.getTitle())));
        // This wait is on the first screen's fragment and list, not on the new one.
        waitFor("all channels by category", () -> zaps(f).size() == 3 && titles(list).contains(categoryOnThree()));

        // Measuring and laying out the list on a 1000 by 4000 area binds its holders, so
        // findViewHolderForAdapterPosition below has holders to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder first = null;
        // Skips positions whose holder is null or is not a programme tile, and stops at the first
        // tile.
        for (int i = 0; first == null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView instanceof com.sollevia.netgem.eetv.widget.VignetteProgrammeView) first = h;
        }
        first.itemView.performClick();
        // Takes the intent the click queued on activity a.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
    }
}
