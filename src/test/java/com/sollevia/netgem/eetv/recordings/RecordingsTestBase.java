package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.testing.StandInTest;


import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Starts the screens of the recordings area after pairing, and reads the stand-in's state back over HTTP. */
abstract class RecordingsTestBase extends StandInTest {

    protected Recording pairAndGet(String id) throws Exception {
        pair();
        waitFor("recordings", () -> !RecordingsManager.INSTANCE.getRecordings().isEmpty());
        for (Recording r : RecordingsManager.INSTANCE.getRecordings()) {
            if (id.equals(r.getId())) {
                return r;
            }
        }
        return null;
    }

    /** Opens the recording's episode in the details of a phone series card, as a tap on its row does. */
    protected static ButtonsFragment openEpisode(FragmentActivity activity, Recording recording) throws Exception {
        SeriesCardPhoneMainFragment main = find(activity.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        // the card's loaders (hashtags, then episodes) done, so that no later result lands once the row is tapped
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0
                && !activity.getSupportLoaderManager().hasRunningLoaders());
        clickRow(episodes, ((SeriesCardRecyclerViewAdapter) episodes.getAdapter()).getItems().indexOf(recording.getProgram()));
        waitFor("details", () -> find(activity.getSupportFragmentManager(), ButtonsFragment.class) != null);
        return find(activity.getSupportFragmentManager(), ButtonsFragment.class);
    }

    /** Scrolls the list, laid out at the screen's size, to the row of the given adapter position and clicks it. */
    protected static void clickRow(android.support.v7.widget.RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor("row " + position + " laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** From the recordings grid, the series card of the recording and the buttons of its episode's details. */
    protected static ButtonsFragment openFromGrid(Recording recording) throws Exception {
        FragmentActivity grid = start(com.sollevia.netgem.eetv.activity.RecordingsActivity.makeIntent(context()));
        RecyclerView list = content(grid).getView().findViewById(R.id.list);
        waitFor("grid", () -> gridNames(list).size() == 3);
        for (int i = 0; ; i++) {
            Object item = field(((com.sollevia.netgem.eetv.adapter.GridAdapter) list.getAdapter()).getItem(i), "gridItem");
            if (item != null && recording.getName().equals(((com.sollevia.netgem.eetv.core.model.GridItem) item).getName())) {
                clickRow(list, i);
                break;
            }
        }
        return openEpisode(start(org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity()), recording);
    }

    /** A field of an object, read by reflection (the adapters' row wrappers keep theirs package-private). */
    protected static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The names of the grid items of a phone grid, in order. */
    protected static List<String> gridNames(android.support.v7.widget.RecyclerView list) throws Exception {
        List<String> names = new ArrayList<>();
        com.sollevia.netgem.eetv.adapter.GridAdapter adapter = (com.sollevia.netgem.eetv.adapter.GridAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = field(adapter.getItem(i), "gridItem");
            if (item != null) names.add(((com.sollevia.netgem.eetv.core.model.GridItem) item).getName());
        }
        return names;
    }

    /** Picks the option of the given filter or sort type in the filters popup the button opens. */
    protected static void pickOption(Fragment grid, int buttonId, Object type) throws Exception {
        click(grid.getView().findViewById(buttonId));
        android.support.v4.app.DialogFragment popup = find(grid.getActivity().getSupportFragmentManager(),
                com.sollevia.netgem.eetv.fragment.dialogs.FiltersDialogFragment.class);
        android.widget.ListView options = popup.getView().findViewById(R.id.options);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = field(options.getAdapter().getItem(i), "item");
            if (item instanceof FilterType.Wrapper && ((FilterType.Wrapper) item).getFilterType() == type
                    || item instanceof SortType.Wrapper && ((SortType.Wrapper) item).getSortType() == type) {
                options.performItemClick(null, i, i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + type);
    }

    protected JsonElement boxGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(box.baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8"));
        }
    }

    protected List<String> boxRecordingIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : (JsonArray) boxGet("/PVR/Records/getList")) ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }
}
