package com.sollevia.netgem.eetv.testing;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.SSDPHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;
import com.sollevia.netgem.eetv.standin.StandInBox;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Finds the box and pairs with it through the app's own discovery and pairing calls, as the discovery hub does. */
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
