package com.sollevia.netgem.eetv.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.RxSchedulerHelper;
import com.sollevia.netgem.eetv.core.helper.SSDPHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.network.cloud.EpgCloudApi;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;
import com.sollevia.netgem.eetv.service.BoxConnectionModeService;
import com.sollevia.netgem.eetv.standin.StandInBox;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in box (stubs/box) on this machine: starts it on free
 * ports, points the app's discovery and Twitter settings at it, and offers pairing through the app's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final String PIN = "1234";
    protected StandInBox box;

    @Before
    public void startStandIn() throws Exception {
        box = StandInBox.start(0, 0, null);
        System.setProperty("eetv.ssdp.address", box.ssdpAddress());
        System.setProperty("twitter.api.url", box.baseUrl() + "/");
    }

    @After
    public void stopStandIn() throws Exception {
        box.stop();
        // Picasso keeps one singleton per process, and the next test's application sets it again
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** The stand-in's data file with the given edit, written to a temporary file. */
    protected static File editedData(Consumer<JsonObject> edit) throws IOException {
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInBox.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(d);
        File f = File.createTempFile("standin", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), d.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Finds the box and pairs with it through the app's own discovery and pairing calls, as the discovery hub does,
     *  and waits for the fetches that the pairing and the application's startup update start (see waitForFetches). */
    protected Box pair() throws Exception {
        SSDPHelper ssdp = new SSDPHelper();
        ssdp.sendDiscoveryBroacast();
        Box found = ssdp.findIpForBox();
        found.updateWithInfo();
        found.updateWithDescriptionXML();
        BoxManager.getInstance().addBox(found);
        String appId = UUIDManager.getInstance().getDeviceUuid().toString();
        PairingResponse response = CoreManager.getInstance().getPairingBoxApi()
                .pairToBox(context(), found.getBaseUrl(), new PinRequest(appId, Sha1Helper.hmacSha1(appId, PIN)), "token");
        assertTrue("pairing refused: " + response.getReason(), response.isSuccess());
        BoxManager.getInstance().saveCurrentConfig(context());
        PreferencesHelper.setUseBoxApi(context(), true);
        CoreManager.getInstance().switchToBoxApi();
        UpdateManager.getInstance().updateForStartup();
        waitForFetches();
        return BoxManager.getInstance().getActiveBox();
    }

    /** Runs the main looper and waits for background work until the condition holds (30 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Taps the view as a user does: it has to be visible with a size to tap (a side menu that slides in is only
     *  drawn visible on a device). */
    protected static void tap(View v) {
        assertTrue("nothing to tap: " + v, v.getVisibility() == View.VISIBLE && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }

    /** The view, which a finger can tap: it shows, with a size. */
    protected static <V extends View> V onScreen(V v) {
        assertTrue("shown with a size: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    /** Clicks the view as a finger can: only where it shows, with a size. */
    protected static void click(View v) {
        onScreen(v).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts home, and drops what it started by itself (a permission request). */
    protected static FragmentActivity startHome() throws Exception {
        FragmentActivity home = start(MainActivity.makeIntent(context()));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    /** Waits until the fetches that the app has started (on UpdateManager's pool) have ended and handed their results
     *  over (on the network scheduler, which a result crosses twice: subscribeOn, then observeOn). */
    protected static void waitForFetches() throws Exception {
        java.lang.reflect.Field field = UpdateManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) field.get(UpdateManager.getInstance());
        waitFor("the app's fetches", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
        for (int i = 0; i < 2; i++) {
            java.util.concurrent.CountDownLatch handed = new java.util.concurrent.CountDownLatch(1);
            RxSchedulerHelper.getNetworkScheduler().scheduleDirect(handed::countDown);
            waitFor("the fetches' results", () -> handed.getCount() == 0);
        }
    }

    /** Starts the activity that an intent of the app's own makeIntent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    protected static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The first fragment of the given class under the manager, searched through the child managers. */
    protected static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f)) return type.cast(f);
            T child = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Leaves the box's network, as a phone does on mobile data: the app's own connection check turns to the
     *  cloud, and its periodic update (every 20 s) then reloads the channels from there. */
    protected static void goAway() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        BoxConnectionModeService.getInstance(context()).checkBoxConnectionModeAsync();
        waitFor("out of home", () -> BoxHelper.isOutOfHome()
                && CoreManager.getInstance().getEpgApi() instanceof EpgCloudApi);
        for (int i = 0; ChannelsManager.INSTANCE.getChannels().isEmpty()
                || !"ch-one".equals(ChannelsManager.INSTANCE.getChannels().get(0).getDvbUrl()); i++) {
            assertTrue("the cloud's channels", i < 30);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            Thread.sleep(1000);
        }
    }

    /** The entries of the stand-in's log of what the box received, of one kind. */
    protected java.util.List<Map<String, Object>> received(String kind) {
        java.util.List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> entry : box.log()) {
            if (kind.equals(entry.get("kind"))) {
                out.add(entry);
            }
        }
        return out;
    }
}
