/*
 * Tests the phone remote control against the box through its request log. Helpers open the remote
 * either directly or from home through the overflow menu, list the keys that were sent, and fake
 * touches and key presses, and failed reads a loader's stored failure. The tests cover the shown
 * keys and soft-keyboard typing, the repeat session of a held arrow, whose start, keep-alive and
 * stop share one id, the volume bar's read, set and mute behaviour, and a stopped box that leaves
 * the screen as it was.
 */
package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RemoteControlActivity;
import com.sollevia.netgem.eetv.activity.phone.RemoteControlActivityPhone;
import com.sollevia.netgem.eetv.core.loader.ExceptionAwareLoader;
import com.sollevia.netgem.eetv.fragment.OverflowMenuFragment;
import com.sollevia.netgem.eetv.fragment.RemoteControlFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone remote control against the stand-in box. */
public class RemoteControlTest extends StandInTest {

    static Activity open() throws Exception {
        return start(RemoteControlActivity.makeIntent(context()));
    }

    /** Opens the remote from home as a user does: the toolbar's overflow icon, then the side menu's remote icon. */
    static Activity openFromHome() throws Exception {
        FragmentActivity home = startHome();
        tap(home.findViewById(R.id.iv_overflow_menu));
        tap(find(home.getSupportFragmentManager(), OverflowMenuFragment.class).getView().findViewById(R.id.iv_remote_icon));
        // The side menu's tap starts the remote through an intent, which Robolectric only records,
        // so it is started here.
        return start(shadowOf(home).getNextStartedActivity());
    }

    static List<Object> keys(List<Map<String, Object>> entries) {
        List<Object> out = new ArrayList<>();
        // Keeps the order of the entries, with a null for any entry that has no key.
        for (Map<String, Object> e : entries) out.add(e.get("key"));
        return out;
    }

    static void touch(View v, int action) {
        // A single-point event at (1, 1) whose down time and event time are equal; only the action
        // differs between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    static void type(Activity a, int keyCode) {
        // Both halves of the press go through the activity, so that its own key handling sees
        // them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void sendsShownKeysNumbersAndTypedText() throws Exception {
        pair();
        Activity a = openFromHome();
        // On a phone, the remote opens as its phone subclass.
        assertTrue(a instanceof RemoteControlActivityPhone);
        a.findViewById(R.id.ok_btn).performClick();
        waitFor("ok", () -> received("key").size() == 1);
        a.findViewById(R.id.on_off_btn).performClick();
        waitFor("on_off", () -> received("key").size() == 2);
        // The green key is on the programme page, which this button shows; the page switch itself
        // logs no key, since the count only reaches 3 with green.
        a.findViewById(R.id.remote_program_btn).performClick();
        a.findViewById(R.id.green_btn).performClick();
        waitFor("green", () -> received("key").size() == 3);
        a.findViewById(R.id.remote_numbers_btn).performClick();
        a.findViewById(R.id.seven_btn).performClick();
        waitFor("7", () -> received("key").size() == 4);
        a.findViewById(R.id.delete_btn).performClick();
        waitFor("delete", () -> received("key").size() == 5);
        assertEquals(java.util.Arrays.asList("ok", "on_off", "green", "7", "delete"), keys(received("key")));
        // The first key request carries avoidLongPress as the string "true".
        assertEquals("true", received("key").get(0).get("avoidLongPress"));

        // the soft keyboard's keys: characters by code, Enter and Del as keys, Shift and key-downs dropped
        a.findViewById(R.id.remote_keyboard_btn).performClick();
        type(a, KeyEvent.KEYCODE_A);
        waitFor("typed a", () -> received("keyboard").size() == 1);
        // 97 is the character code of 'a'.
        assertEquals("97", received("keyboard").get(0).get("keyCode"));
        type(a, KeyEvent.KEYCODE_SHIFT_LEFT);
        type(a, KeyEvent.KEYCODE_ENTER);
        waitFor("enter", () -> received("key").size() == 6);
        type(a, KeyEvent.KEYCODE_DEL);
        waitFor("del", () -> received("key").size() == 7);
        assertEquals("ok", received("key").get(5).get("key"));
        assertEquals("delete", received("key").get(6).get("key"));
        // Only the A key produced a keyboard request; Enter and Del went out as the keys ok and
        // delete.
        assertEquals(1, received("keyboard").size());

        // Back leaves the remote on a phone
        type(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void heldArrowRepeatsUntilReleased() throws Exception {
        pair();
        Activity a = open();
        View up = a.findViewById(R.id.arrow_up_btn);
        // The hold lasts until a keep-alive has been seen, which shows that the session is
        // refreshed while the key is held.
        touch(up, MotionEvent.ACTION_DOWN);
        waitFor("repeat start", () -> received("repeatKeyStart").size() == 1);
        waitFor("keep alive", () -> !received("repeatKeyKeepAlive").isEmpty());
        touch(up, MotionEvent.ACTION_UP);
        // Moving the looper 300 ms forward lets delayed work after the release run before the stop
        // is awaited.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor("repeat stop", () -> received("repeatKeyStop").size() == 1);
        // The start, keep-alive and stop of one hold must all carry the same id.
        Object id = received("repeatKeyStart").get(0).get("id");
        assertEquals("up", received("repeatKeyStart").get(0).get("key"));
        assertEquals(id, received("repeatKeyKeepAlive").get(0).get("id"));
        assertEquals(id, received("repeatKeyStop").get(0).get("id"));

        // released before the box answered the start: the first refresh stops the session at once
        touch(a.findViewById(R.id.arrow_left_btn), MotionEvent.ACTION_DOWN);
        touch(a.findViewById(R.id.arrow_left_btn), MotionEvent.ACTION_UP);
        waitFor("second stop", () -> received("repeatKeyStop").size() == 2);
        // The second stop belongs to the left key.
        assertEquals("left", received("repeatKeyStop").get(1).get("key"));
    }

    @Test
    public void volumeBarReadsAndSetsBoxVolume() throws Exception {
        pair();
        Activity a = open();
        a.findViewById(R.id.remote_program_btn).performClick();
        SeekBar bar = a.findViewById(R.id.volume_bar);
        // The bar takes the box's volume once the programme page is shown: 20 at first, then 25
        // after the up key.
        waitFor("volume read", () -> bar.getProgress() == 20);
        a.findViewById(R.id.volume_up_btn).performClick();
        waitFor("volume up read back", () -> bar.getProgress() == 25);
        // The up key's change is read back into the bar without any volume request; moving the bar
        // is what sends one, carrying the bar's value.
        assertTrue(received("volume").isEmpty());
        bar.setProgress(42);
        waitFor("volume set", () -> received("volume").size() == 1);
        assertEquals(42, ((Number) received("volume").get(0).get("volume")).intValue());

        // muted from the box's own remote: the bar shows 0, and the poll that shows it sends no volume back
        Loader<?> set = ((FragmentActivity) a).getSupportLoaderManager().getLoader(RemoteControlFragment.SET_VOLUME_CODE);
        // The mute goes straight to the box's HTTP key endpoint, not through the app.
        new URL(box.baseUrl() + "/RemoteControl/KeyHandling/sendKey?key=mute").openStream().close();
        waitFor("muted read", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next poll
            return bar.getProgress() == 0;
        });
        // The same loader object means that no new set-volume request was started when the poll
        // moved the bar to 0.
        assertTrue(set == ((FragmentActivity) a).getSupportLoaderManager().getLoader(RemoteControlFragment.SET_VOLUME_CODE));
    }

    static boolean failed(Activity a, int loaderId) {
        // A loader counts as failed when checkResponse throws; a missing loader makes the call
        // throw a NullPointerException, and the catch then returns false.
        Loader<?> l = ((FragmentActivity) a).getSupportLoaderManager().getLoader(loaderId);
        try {
            ((ExceptionAwareLoader) l).checkResponse();
            return false;
        } catch (Exception e) {
            return l != null;
        }
    }

    @Test
    public void unreachableBoxLeavesScreenAsIs() throws Exception {
        pair();
        Activity a = open();
        a.findViewById(R.id.remote_program_btn).performClick();
        SeekBar bar = a.findViewById(R.id.volume_bar);
        waitFor("volume read", () -> bar.getProgress() == 20);
        // Stopping the box after the first read makes the next volume read and the repeat start
        // fail.
        box.stop();
        a.findViewById(R.id.volume_up_btn).performClick();
        View up = a.findViewById(R.id.arrow_up_btn);
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_UP);
        waitFor("failed volume read", () -> failed(a, RemoteControlFragment.GET_VOLUME_CODE));
        waitFor("failed repeat start", () -> failed(a, RemoteControlFragment.START_REPEAT_KEY_CODE));
        // The bar keeps the last value it read, and the activity stays open.
        assertEquals(20, bar.getProgress());
        assertFalse(a.isFinishing());
    }
}
