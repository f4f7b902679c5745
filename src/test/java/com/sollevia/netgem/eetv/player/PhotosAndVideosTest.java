/*
 * Runs the device-media flow on the phone: one photo and one video are listed, and tapping the
 * video opens the player. The test then checks what the box received for it and the title that the
 * player footer shows.
 */
package com.sollevia.netgem.eetv.player;

import android.app.Activity;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.fragment.LocalMediaPlayerBaseFooterFragment;

import org.junit.Test;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PhotosAndVideosTest extends PlayerTestBase {

    @Test
    public void listsTheDeviceMediaAndSendsAVideoToTheTv() throws Exception {
        deviceMedia(true);
        media(PHOTOS, "beach.jpg", "image/jpeg", 40, 2048);
        // The video is the newer item (0 days ago against 40); its 50000 bytes come back as the
        // sent size.
        File clip = media(VIDEOS, "party.mp4", "video/mp4", 0, 50000);
        pair();
        Activity list = photos();
        waitFor("counts", () -> "1 video".contentEquals(((TextView) list.findViewById(R.id.nb_videos)).getText()));
        assertEquals("1 photo", ((TextView) list.findViewById(R.id.nb_photos)).getText().toString());

        VideoPlayerActivity player = openFrom(list, clip);
        waitFor("sent to the TV", () -> !received("externalUrl").isEmpty());
        Map<String, Object> sent = received("externalUrl").get(0);
        assertNull(sent.get("error"));
        assertEquals(50000L, ((Number) sent.get("bytes")).longValue());
        assertEquals("video", sent.get("type"));
        // The album matches the DCIM/Camera folder where media writes the file.
        assertEquals("Camera", sent.get("album"));
        LocalMediaPlayerBaseFooterFragment footer = (LocalMediaPlayerBaseFooterFragment) child(playerFragment(player), LocalMediaPlayerBaseFooterFragment.TAG);
        assertEquals("party.mp4", ((TextView) footer.getView().findViewById(R.id.program_title)).getText().toString());
    }
}
