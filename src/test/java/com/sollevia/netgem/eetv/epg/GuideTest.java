package com.sollevia.netgem.eetv.epg;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.EpgActivity;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.EpgFragment;
import com.sollevia.netgem.eetv.fragment.EpgProgramDetailsFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ContentLiveTvHubFragment;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.testing.StandInTest;
import com.sollevia.netgem.eetv.widget.EpgView;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The TV guide opened after pairing, with taps on its grid as a finger makes them (the grid hit-tests on draw). */
abstract class GuideTest extends StandInTest {
    FragmentActivity activity;
    EpgView grid;

    void openGuide() throws Exception {
        pair();
        // the phone or tablet activity that the intent names
        showGuide(start(EpgActivity.makeIntent(context())));
    }

    /** Opens the guide from home as a user does, with the live TV hub's guide button. */
    void openGuideFromHome() throws Exception {
        pair();
        FragmentActivity home = start(MainActivity.makeIntent(context()));
        // the clock moves on half a second a turn, for the hubs' delayed checks
        waitFor("the live TV hub", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            ContentLiveTvHubFragment hub = find(home.getSupportFragmentManager(), ContentLiveTvHubFragment.class);
            return hub != null && hub.getView() != null;
        });
        click(find(home.getSupportFragmentManager(), ContentLiveTvHubFragment.class).getView().findViewById(R.id.tv_guide_button));
        showGuide(start(shadowOf(home).getNextStartedActivity()));
    }

    private void showGuide(FragmentActivity guide) throws Exception {
        activity = guide;
        grid = activity.findViewById(R.id.epg_view);
        waitFor("programmes of the first channels", () -> EpgManager.getInstance().getEpg().getChannelCount() > 1
                && EpgManager.getInstance().getEpg().getPrograms(1).size() > 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        frame();
        frame();
    }

    /** Two frames apart: the grid applies its scroll while drawing. */
    void frame() {
        grid.draw(new Canvas());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        grid.draw(new Canvas());
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.draw(new Canvas());
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Picks the day tab "tomorrow" (after "yesterday" and "today" in home) and waits for its programmes. */
    void showTomorrow() throws Exception {
        android.view.ViewGroup tabs = activity.findViewById(R.id.tabs_container);
        final long tomorrow = (long) tabs.getChildAt(2).getTag();
        assertEquals(tomorrow, com.sollevia.netgem.eetv.core.helper.DateHelper.convertToStartOfDay(System.currentTimeMillis() + 86400000L));
        tabs.getChildAt(2).performClick();
        waitFor("tomorrow's programmes", () -> EpgManager.getInstance().hasData(2, tomorrow));
        frame();
        frame();
    }

    /** Where a time lies across the grid, as a fraction of its width (the grid's own getXFrom, less its scroll). */
    float at(long time) throws Exception {
        java.lang.reflect.Method x = EpgView.class.getDeclaredMethod("getXFrom", long.class);
        x.setAccessible(true);
        return ((int) x.invoke(grid, time) - grid.getScrollX()) / (float) grid.getWidth();
    }

    /** Taps the programme of a row at a point across the grid and returns its buttons. */
    ButtonsFragment openProgramme(int row, float xFraction) throws Exception {
        int top = dimen(R.dimen.epg_time_bar_height) + dimen(R.dimen.epg_channel_layout_margin);
        int fixed = grid.getHeight() - dimen(R.dimen.buttons_3d_size) - dimen(R.dimen.activity_vertical_margin) - top;
        int rowHeight = (fixed - 8 * dimen(R.dimen.epg_channel_layout_margin)) / 8 + dimen(R.dimen.epg_channel_layout_margin);
        tap(grid.getWidth() * xFraction, top + rowHeight * row + rowHeight / 2f);
        waitFor("programme details", () -> buttons() != null && buttons().getView() != null);
        return buttons();
    }

    EpgProgramDetailsFragment details() {
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : guide.getChildFragmentManager().getFragments()) {
            if (f instanceof EpgProgramDetailsFragment) {
                return (EpgProgramDetailsFragment) f;
            }
        }
        return null;
    }

    ButtonsFragment buttons() {
        EpgProgramDetailsFragment d = details();
        return d == null ? null : (ButtonsFragment) d.getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
    }

    EpgFragment guide() {
        return (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    int dimen(int id) {
        return activity.getResources().getDimensionPixelSize(id);
    }

    /** What the stand-in box holds, read back over its own API. */
    String boxGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(box.baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
