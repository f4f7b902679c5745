package com.sollevia.netgem.eetv;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.hubs.ContentLiveTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the stand-in box, runs the app from its launcher activity as the
 * application class and activity lifecycle would, and once the first hub shows its content prints the activity and
 * the hubs showing and saves the screen as target/start-phone.png (or start-tablet.png with -Dstart.tablet=true).
 * With -Dstart.paired=true it pairs with the stand-in first, and the first hub is live TV. Without a paired box the
 * app shows home with the discovery hub.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void launcherShowsHome() throws Exception {
        boolean tablet = Boolean.getBoolean("start.tablet");
        if (tablet) {
            RuntimeEnvironment.setQualifiers("+sw720dp-w1280dp-h720dp-land");
        }
        boolean paired = Boolean.getBoolean("start.paired");
        if (paired) {
            pair();
        }
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> hubs = new ArrayList<>();
        // the hubs fill through delayed checks: the main looper's clock moves on half a second a turn, as on a device
        waitFor("the first hub's content", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            hubs.clear();
            collect(activity.getSupportFragmentManager(), hubs);
            return hubs.contains((paired ? ContentLiveTvHubFragment.class : DiscoveryBoxHubFragment.class).getSimpleName());
        });
        System.out.println("Showing " + activity.getClass().getSimpleName() + " with " + hubs);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", tablet ? "start-tablet.png" : "start-phone.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        if (!paired) {
            assertTrue(hubs.toString(), hubs.contains(DiscoveryBoxHubFragment.class.getSimpleName()));
        }
    }

    private static void collect(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                collect(fragment.getChildFragmentManager(), names);
            }
        }
    }
}
