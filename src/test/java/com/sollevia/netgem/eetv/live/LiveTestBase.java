package com.sollevia.netgem.eetv.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.adapter.GridMasterPagerAdapter;
import com.sollevia.netgem.eetv.adapter.LiveProgramsAdapter;
import com.sollevia.netgem.eetv.core.helper.CategoryHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ChannelsListFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.standin.StandInBox;
import com.sollevia.netgem.eetv.testing.StandInTest;


import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the live / my channels / my programmes tests: pairing with live data, screens, dialogs, grids. */
abstract class LiveTestBase extends StandInTest {

    /** Pairs and waits until the app holds the channels and what is on now. */
    void pairWithLive() throws Exception {
        pairWithLive(3, 3);
    }

    void pairWithLive(int channels, int live) throws Exception {
        pair();
        waitFor("channels and live programmes", () -> {
            boolean in = ChannelsManager.INSTANCE.getChannels().size() == channels
                    && EpgCurrentProgramsManager.getInstance().getLivePrograms(false).size() == live;
            // the startup fetch of what is on may run before the channels came; ask again, as the app's minute refresh does
            if (!in && ChannelsManager.INSTANCE.getChannels().size() == channels) UpdateManager.getInstance().updateCurrentPrograms();
            return in;
        });
    }

    /** Opens the companion screen on what the TV shows (as the toolbar's companion icon does), then its live layer from the handle. */
    static ChannelsListFragment openLiveLayer() throws Exception {
        Program now = CoreManager.getInstance().getLiveApi().getCurrentProgram().getInfo().getEvent().toProgram();
        FragmentActivity a = start(CompanionScreenActivity.makeIntent(context(), now));
        ChannelsListFragment layer = (ChannelsListFragment) child(content(a), "ChannelsListFragment");
        slide(layer);
        return layer;
    }

    /** Touches the live layer's handle, which opens or closes it. */
    static void slide(ChannelsListFragment layer) {
        int[] at = new int[2];
        layer.getView().findViewById(R.id.handle).getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + 1, at[1] + 1, 0);
            layer.getActivity().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row of a channel in the open live layer. */
    static void tapChannel(ChannelsListFragment layer, int zap) {
        RecyclerView list = layer.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        int position = ((LiveProgramsAdapter) list.getAdapter()).getPositionForChannel(zap);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.program_wrapper).performClick();
    }

    /** The fragment with that tag under the given one (or, failing that, beside it), once its view is up. */
    static Fragment child(Fragment parent, String tag) throws Exception {
        waitFor("fragment " + tag, () -> find(parent, tag) != null && (find(parent, tag).getView() != null
                || find(parent, tag) instanceof DialogFragment && ((DialogFragment) find(parent, tag)).getDialog() != null));
        return find(parent, tag);
    }

    private static Fragment find(Fragment parent, String tag) {
        Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
        return f != null ? f : parent.getFragmentManager().findFragmentByTag(tag);
    }

    static DialogFragment dialog(Fragment parent, String tag) throws Exception {
        return (DialogFragment) child(parent, tag);
    }

    /** Clicks the row of a dialog's list whose text holds the label. */
    static void choose(DialogFragment d, int listId, String label) {
        ListView list = d.getDialog().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(label)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + d);
    }

    static String text(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The items of a grid screen, in order: the phone's RecyclerView (GridAdapter) or the tablet's pages. */
    static List<GridItem> items(Fragment f) throws Exception {
        List<GridItem> out = new ArrayList<>();
        if (AppManager.getInstance().isTablet()) {
            List<GridPage> pages = ((GridMasterPagerAdapter) get(f, "mAdapter")).getItems();
            if (pages != null) for (GridPage p : pages) out.addAll(p.getItems());
            return out;
        }
        for (Object w : (List<?>) get(((RecyclerView) f.getView().findViewById(R.id.list)).getAdapter(), "mItems")) {
            if (get(w, "gridItem") != null) out.add((GridItem) get(w, "gridItem"));
        }
        return out;
    }

    /** The group that the app shows for what is on channel 3 now: the data file's category of that programme, as
     *  the app names it (CategoryHelper). */
    static String categoryOnThree() throws Exception {
        String now = ProgramHelper.getLiveProgramForGivenChannel(3).getName();
        try (FileReader in = new FileReader(StandInBox.DEFAULT_DATA)) {
            for (JsonElement channel : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("zap").getAsInt() != 3) continue;
                for (JsonElement slot : channel.getAsJsonObject().getAsJsonArray("slots"))
                    if (now.equals(slot.getAsJsonObject().get("name").getAsString()))
                        return CategoryHelper.mapCategory(slot.getAsJsonObject().get("category").getAsString());
            }
        }
        throw new AssertionError("no programme " + now + " on channel 3 in the data file");
    }

    static List<Integer> zaps(Fragment f) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (GridItem g : items(f)) out.add(g.getWrappedProgram().getChannelZap());
        return out;
    }

    static List<String> titles(RecyclerView list) throws Exception {
        List<String> out = new ArrayList<>();
        for (Object w : (List<?>) get(list.getAdapter(), "mItems")) if (get(w, "title") != null) out.add((String) get(w, "title"));
        return out;
    }


    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
