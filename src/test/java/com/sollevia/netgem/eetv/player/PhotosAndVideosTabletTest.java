/*
 * Runs the device-media flow on a tablet configuration: two photos and no video are listed, and
 * tapping the newer photo sends it to the TV as a photo with its size and name.
 */
package com.sollevia.netgem.eetv.player;

import android.app.Activity;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "sw720dp-land")
public class PhotosAndVideosTabletTest extends PlayerTestBase {

    @Test
    public void listsTheDeviceMediaAndSendsAPhotoToTheTv() throws Exception {
        deviceMedia(true);
        File photo = media(PHOTOS, "beach.jpg", "image/jpeg", 0, 3000);
        media(PHOTOS, "snow.jpg", "image/jpeg", 400, 1000);
        pair();
        Activity list = photos();
        // Both inserts went to the photos table, so the counts read "2 photos" and "0 videos".
        waitFor("counts", () -> "2 photos".contentEquals(((TextView) list.findViewById(R.id.nb_photos)).getText()));
        assertEquals("0 videos", ((TextView) list.findViewById(R.id.nb_videos)).getText().toString());

        openFrom(list, photo);
        waitFor("sent to the TV", () -> !received("externalUrl").isEmpty());
        Map<String, Object> sent = received("externalUrl").get(0);
        // The 3000 bytes match the size of the file that media wrote for beach.jpg.
        assertEquals(3000L, ((Number) sent.get("bytes")).longValue());
        assertEquals("photo", sent.get("type"));
        assertEquals("beach.jpg", sent.get("title"));
    }
}
