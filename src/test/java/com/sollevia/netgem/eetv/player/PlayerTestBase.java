/*
 * Provides shared setup for the player tests. The helpers pair, wait until the live programme or
 * recording is known, and open the player through an activity controller. They also put files and
 * media-store rows on the device and find vignettes in a list so that a tap on one opens the
 * player. The sessions helper filters the "session" messages that the box received by channel or
 * recording id.
 */
package com.sollevia.netgem.eetv.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.PlayerBaseFooterFragment;
import com.sollevia.netgem.eetv.fragment.VideoPlayerFragment;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.testing.StandInTest;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/** Opens the device player after pairing, the way the app's lists do (VideoPlayerActivity.makeIntent). */
abstract class PlayerTestBase extends StandInTest {
    /**
     * Set by open, so that tests can pause, stop and destroy the player they opened.
     */
    ActivityController<VideoPlayerActivity> controller;

    VideoPlayerActivity live(int zap) throws Exception {
        pair();
        // The programme is waited for before building the intent, since a null programme makes the
        // player close.
        waitFor("the channel's live programme", () -> ProgramHelper.getLiveProgramForGivenChannel(zap) != null);
        return open(VideoPlayerActivity.makeIntent(context(), ProgramType.LIVE, ProgramHelper.getLiveProgramForGivenChannel(zap)));
    }

    VideoPlayerActivity recording(String id, long positionMillis) throws Exception {
        pair();
        waitFor("recordings", () -> find(id) != null);
        return open(VideoPlayerActivity.makeIntent(context(), ProgramType.RECORDING, find(id), positionMillis));
    }

    static Recording find(String id) {
        // Returns the first recording with that id, or null when none is known yet.
        return RecordingsManager.INSTANCE.getRecordings().stream().filter(r -> id.equals(r.getId())).findFirst().orElse(null);
    }

    private VideoPlayerActivity open(android.content.Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    static Player player() {
        return PlayerManager.getInstance().getPlayer();
    }

    static boolean is(Player.Status status) {
        // False while no player exists.
        return player() != null && player().getStatus() == status;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T playerFragment(Activity a) {
        return (T) ((VideoPlayerActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static PlayerBaseFooterFragment footer(Activity a) {
        return (PlayerBaseFooterFragment) ((VideoPlayerFragment) playerFragment(a)).getChildFragmentManager().findFragmentByTag(PlayerBaseFooterFragment.TAG);
    }

    static Fragment child(Fragment parent, String tag) {
        // Looks only among the parent's child fragments and returns null at once rather than
        // waiting.
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The video sessions the box opened or kept for one channel or recording ("channelId" or "recordId"). */
    List<Map<String, Object>> sessions(String key, String id) {
        // Sessions stay in the order the box received them, so get(0) is the first one opened.
        return received("session").stream().filter(s -> id.equals(s.get(key))).collect(Collectors.toList());
    }

    static final Uri PHOTOS = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /** The device's media store, readable by the app. */
    static void deviceMedia(boolean readable) {
        // Registers FakeMediaStore under the media store's authority, so the app's PHOTOS and
        // VIDEOS queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        if (readable) {
            // Without the grant, the list asks for the permission when it opens.
            shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** A file of the given size in DCIM/Camera and its media store row, as the camera leaves them. */
    static File media(Uri table, String name, String mime, long daysAgo, int bytes) throws Exception {
        // Writes under the app's external files folder; the path is stored as the row's DATA
        // column.
        File file = new File(context().getExternalFilesDir(null), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The date taken is moved back by whole days: 2 days gives 172800000 ms before now.
        row.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() - daysAgo * 86400000L);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.WIDTH, 640);
        row.put(MediaStore.MediaColumns.HEIGHT, 480);
        // SIZE equals the number of zero bytes written, which the tests compare with the sent
        // size.
        row.put(MediaStore.MediaColumns.SIZE, (long) bytes);
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        context().getContentResolver().insert(table, row);
        return file;
    }

    /** The vignette that shows the file, anywhere under the view. */
    static View vignette(View view, File file) {
        // Searches depth first and returns the first vignette whose item has the file's path.
        LocalMedia shown = view instanceof VignetteLocalmediaView ? ((VignetteLocalmediaView) view).getGridItem() : null;
        if (shown != null && file.getPath().equals(shown.getFilePath())) {
            return view;
        }
        // The loop condition stops at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = vignette(((ViewGroup) view).getChildAt(i), file);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Activity photos() throws Exception {
        return start(com.sollevia.netgem.eetv.activity.MyPhotosAndVideosActivity.makeIntent(context()));
    }

    /** Opens the player the way the app's grid does, from the intent a tap on the vignette started. */
    VideoPlayerActivity openFrom(Activity list, File file) throws Exception {
        // a frame passes, so the grid lays its vignettes out
        waitFor("vignette", () -> {
            // Each check first idles the main looper for 100 ms so that the grid can lay out its
            // vignettes.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return vignette(list.getWindow().getDecorView(), file) != null;
        });
        vignette(list.getWindow().getDecorView(), file).performClick();
        // The intent started by the tap is opened through open, so the controller is kept for
        // teardown.
        return open(shadowOf(list).getNextStartedActivity());
    }
}
