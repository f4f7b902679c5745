/*
 * Checks two rules of the device-media flow. A denied storage permission closes the list with a
 * toast. Inside the player, the box can read the sent video by byte ranges, a file deleted after
 * listing is still sent but marked not found, and manual flick mode holds back the next photo
 * until the flick button is pressed.
 */
package com.sollevia.netgem.eetv.player;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.fragment.LocalMediaPlayerBaseFooterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotosRulesTest extends PlayerTestBase {

    @Test
    public void refusedPermissionClosesTheList() throws Exception {
        deviceMedia(false);
        pair();
        Activity list = photos();
        // The main looper is idled so that the list's permission request has been made before it
        // is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The result is passed straight to the activity, as the system would after the user
        // refuses.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(list.isFinishing());
        assertEquals("Permission denied: photos and videos cannot be read.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamServesRangesAndNextMediaIsSentUntilSendingIsManual() throws Exception {
        deviceMedia(true);
        File clip = media(VIDEOS, "a.mp4", "video/mp4", 0, 1000);
        File photo = media(PHOTOS, "b.jpg", "image/jpeg", 1, 2000);
        // The ages of 0, 1 and 2 days put the newest first as a.mp4, b.jpg, c.jpg, so each "next"
        // moves one step along that order.
        media(PHOTOS, "c.jpg", "image/jpeg", 2, 3000);
        pair();
        VideoPlayerActivity player = openFrom(photos(), clip);
        waitFor("video sent", () -> received("externalUrl").size() == 1);

        // the box seeks in the video with byte ranges
        HttpURLConnection range = (HttpURLConnection) new URL((String) received("externalUrl").get(0).get("url")).openConnection();
        range.setRequestProperty("Range", "bytes=100-199");
        // A range of 100-199 gets a 206 partial answer of 100 bytes out of the file's 1000.
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 100-199/1000", range.getHeaderField("Content-Range"));
        assertEquals(100, range.getContentLength());

        // a file gone from the device since the list was read is not found by the box
        assertTrue(photo.delete());
        Fragment footer = child(playerFragment(player), LocalMediaPlayerBaseFooterFragment.TAG);
        footer.getView().findViewById(R.id.local_media_player_next_btn).performClick();
        waitFor("photo sent", () -> received("externalUrl").size() == 2);
        assertEquals("b.jpg", received("externalUrl").get(1).get("title"));
        // The deleted photo is still sent, with a size of 0 and an error naming FileNotFound.
        assertEquals(0L, ((Number) received("externalUrl").get(1).get("bytes")).longValue());
        assertTrue(String.valueOf(received("externalUrl").get(1).get("error")).contains("FileNotFound"));

        // manual sending: the next photo is shown but only sent with the flick button
        Fragment buttons = footer.getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        buttons.getView().findViewById(R.id.settings_btn).performClick();
        // Idling lets the settings click show the flick options dialog before it is looked up.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) child(buttons, "FlickOptionsDialogFragment")).getDialog().findViewById(R.id.flick_manual_option).performClick();
        footer.getView().findViewById(R.id.local_media_player_next_btn).performClick();
        // In manual mode "next" still shows c.jpg in the footer without sending it.
        assertEquals("c.jpg", ((TextView) footer.getView().findViewById(R.id.program_title)).getText().toString());
        buttons.getView().findViewById(R.id.flick_btn).performClick();
        CountDownLatch sent = new CountDownLatch(1);
        // The serial executor runs its tasks one after another, so once this countdown runs, the
        // send queued earlier by the flick has run too.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // Only the flick button's send adds the third message, carrying c.jpg's 3000 bytes.
        assertEquals(3, received("externalUrl").size());
        assertEquals(3000L, ((Number) received("externalUrl").get(2).get("bytes")).longValue());
    }
}
