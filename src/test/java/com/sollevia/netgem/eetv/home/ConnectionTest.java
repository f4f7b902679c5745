/*
 * Drives the home screen through network changes: the test sets the active network on the shadow
 * connectivity manager, sends connectivity broadcasts and runs the connectivity service they start
 * by hand. Handling the change finishes the home activity and starts MainActivity again.
 * networkChanges checks the box's connection type and opens that fresh MainActivity, which each
 * test then inspects for the hubs of the new mode.
 */
package com.sollevia.netgem.eetv.home;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.fragment.hubs.ContentRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.NoConnectionHubFragment;
import com.sollevia.netgem.eetv.service.ConnectivityChangedIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionTest extends HomeTest {

    @Test
    public void lostNetworkShowsTheNoConnectionHubAndHomeComesBack() throws Exception {
        pair();
        MainActivity home = start();
        // Two broadcasts, because the activity was just created and the first one it sees is not
        // taken as a change.
        MainActivity lost = networkChanges(home, null, ConnectionType.DISCONNECTED, 2);
        settle("the no-connection hub", () -> find(lost, NoConnectionHubFragment.class) != null
                && find(lost, NoConnectionHubFragment.class).getView() != null);
        assertEquals(null, find(lost, ContentRecordingsHubFragment.class));

        // A connected Wi-Fi network, marked available, gives the paired box back its in-home
        // connection.
        MainActivity back = networkChanges(lost, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED), ConnectionType.IN_HOME, 2);
        // the managers emptied by the mode change are filled again from the box
        settle("the recordings hub", () -> find(back, ContentRecordingsHubFragment.class) != null
                && texts(find(back, ContentRecordingsHubFragment.class).getView()).contains("Wildlife Diaries"));
        assertEquals(null, find(back, NoConnectionHubFragment.class));
    }

    /** Back from the background, the app still sees the next network change. */
    @Test
    public void networkChangeAfterComingBackIsSeen() throws Exception {
        pair();
        // setup takes the activity through create, start and resume, and makes it visible.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // the sticky broadcast that registering delivers
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A full trip through the background and back; afterwards one broadcast is enough, as the
        // sticky one was delivered above.
        home.pause().stop().restart().resume();
        networkChanges(home.get(), null, ConnectionType.DISCONNECTED, 1);
        home.pause().stop().destroy();
    }

    /** Puts the device on the network, runs the service that the change starts, and opens the app as it restarts. */
    private MainActivity networkChanges(MainActivity activity, NetworkInfo network, ConnectionType expected, int broadcasts) throws Exception {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        shadowOf(context().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(network != null);
        // only a service that the change starts counts
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService() != null) continue;
        // the first broadcast after an activity's creation stands for the sticky one that registering delivers
        for (int i = 0; i < broadcasts; i++) context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Drains the started services, skipping any other, and runs the connectivity service's
        // handler on the test thread with its own intent; returning false keeps the wait polling.
        waitFor("the service started", () -> {
            Intent service;
            while ((service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
                if (service.getComponent().getClassName().equals(ConnectivityChangedIntentService.class.getName())) {
                    Robolectric.buildIntentService(ConnectivityChangedIntentService.class, service).create().handleIntent();
                    return true;
                }
            return false;
        });
        // The old activity finishing marks that the mode change has been handled.
        waitFor("the restart", () -> activity.isFinishing());
        assertEquals(expected, BoxManager.getInstance().getActiveBox().getConnectionType());
        // The old activity must have started MainActivity next; the regex strips the package, e.g.
        // .activity.MainActivity becomes MainActivity.
        assertEquals("MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Opens the new home activity, whose hubs the caller then waits on.
        return start();
    }
}
