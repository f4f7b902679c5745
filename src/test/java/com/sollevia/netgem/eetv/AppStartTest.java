/*
 * Boots the app under Robolectric without pairing and checks that the application object is the
 * app's own class and a device UUID exists. It then checks that the launcher activity, once set
 * up, has put a fragment in its main container.
 */
package com.sollevia.netgem.eetv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLauncherShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EETVApplication);
        assertNotNull(UUIDManager.getInstance().getDeviceUuid());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so fragment transactions committed asynchronously
        // are applied before the container is looked up.
        ShadowLooper.idleMainLooper();
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(content);
    }
}
