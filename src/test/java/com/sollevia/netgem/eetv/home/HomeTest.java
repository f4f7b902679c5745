package com.sollevia.netgem.eetv.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.robolectric.Robolectric;

/** Helpers of the home tests: finds the hub fragments and types a PIN on the dial pad. */
abstract class HomeTest extends StandInTest {

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    MainActivity start() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    /** Stops the activities, which ends their searches (one at a time on AsyncTask's executor) before the next test. */
    @org.junit.After
    public void stopActivities() {
        for (org.robolectric.android.controller.ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** The first fragment of the given class, searched through the nested fragment managers. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /** Every text shown under the view, one a line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** Clicks the view and answers the class of the activity that it started. */
    static String opens(FragmentActivity activity, View v) {
        v.performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.|Phone$|Tablet$", "");
    }

    /** As waitFor, with the main looper's clock moving on half a second a turn for the hubs' delayed checks, and 30 s
     * to wait, as the hubs fill from several requests to the box. */
    static void settle(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        org.junit.Assert.fail("timed out waiting for " + what);
    }

    /** What the stand-in answers to a GET of the path. */
    String get(String path) throws Exception {
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(box.baseUrl() + path).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Waits for the stand-in box in the discovery hub's list, and chooses it. */
    ListView chooseBox(MainActivity activity) throws Exception {
        final DiscoveryBoxHubFragment hub = find(activity, DiscoveryBoxHubFragment.class);
        final ListView list = hub.getView().findViewById(R.id.boxes_list);
        waitFor("the box in the list", () -> position(list) >= 0);
        list.performItemClick(null, position(list), 0);
        return list;
    }

    /** Where the stand-in box of this test is in the list (others may be left from earlier tests), or -1. */
    int position(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.sollevia.netgem.eetv.core.model.Box) list.getAdapter().getItem(i)).getBaseUrl().startsWith(box.baseUrl())) return i;
        return -1;
    }

    /** Types the PIN on the dial pad of the open PIN dialog and presses OK. */
    void dial(MainActivity activity, String pin) throws Exception {
        waitFor("the PIN dialog", () -> find(activity, DialRequestDialogFragment.class) != null
                && find(activity, DialRequestDialogFragment.class).getView() != null);
        View dialog = find(activity, DialRequestDialogFragment.class).getView();
        int[] keys = {R.id.pin_request_kb_0, R.id.pin_request_kb_1, R.id.pin_request_kb_2, R.id.pin_request_kb_3,
                R.id.pin_request_kb_4, R.id.pin_request_kb_5, R.id.pin_request_kb_6, R.id.pin_request_kb_7,
                R.id.pin_request_kb_8, R.id.pin_request_kb_9};
        for (char c : pin.toCharArray()) onScreen(dialog.findViewById(keys[c - '0'])).performClick();
        onScreen(dialog.findViewById(R.id.pin_request_kb_ok)).performClick();
    }
}
