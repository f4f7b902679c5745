package com.sollevia.netgem.eetv.player;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MyPhotosAndVideosActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class PhotosAndVideosTest extends PlayerTestBase {

    static File media(Uri table, String folder, String name, String mime, long taken, int bytes) throws Exception {
        File dir = new File(context().getExternalFilesDir(null), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, taken);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.WIDTH, 640);
        row.put(MediaStore.MediaColumns.HEIGHT, 480);
        row.put(MediaStore.MediaColumns.SIZE, (long) bytes);
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        context().getContentResolver().insert(table, row);
        return file;
    }

    @Test
    public void listsDeviceMediaAndSendsAVideoToTheTv() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "beach.jpg", "image/jpeg", System.currentTimeMillis(), 2048);
        File clip = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Camera", "party.mp4", "video/mp4", System.currentTimeMillis() - 40L * 86400000, 50000);
        pair();
        Intent i = MyPhotosAndVideosActivity.makeIntent(context());
        Activity a = Robolectric.buildActivity((Class<Activity>) (Class<?>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor("grid", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        System.out.println("COUNT " + list.getAdapter().getItemCount() + " " + ((TextView) a.findViewById(R.id.nb_photos)).getText() + " " + ((TextView) a.findViewById(R.id.nb_videos)).getText());
        list.measure(0, 0); list.layout(0, 0, 1000, 2000);
        View clipView = null;
        for (int c = 0; c < list.getChildCount(); c++) {
            View v = list.getChildAt(c);
            System.out.println("CHILD " + v);
            if (v instanceof VignetteLocalmediaView && ((VignetteLocalmediaView) v).getGridItem().getFilePath().equals(clip.getAbsolutePath())) clipView = v;
        }
        clipView.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        System.out.println("PLAY " + play);
        Activity p = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        waitFor("sent", () -> !received("externalUrl").isEmpty());
        System.out.println("EXT " + received("externalUrl"));
    }
}
