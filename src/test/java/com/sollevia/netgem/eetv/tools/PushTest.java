/*
 * Drives the app's push handling from inside the test. push() starts the listener service with a
 * message extra, and the tests then wait for the state the app changes in response. One test
 * checks that a refreshed token reaches the cloud with this device's id. One checks that only a
 * recognised recordings push refetches the list. One checks that a pairing-list push drops a box
 * the cloud no longer lists. Every test pairs first, because the pushes act on the active box.
 */
package com.sollevia.netgem.eetv.tools;

import android.content.Intent;

import com.sollevia.netgem.eetv.core.loader.GcmTokenLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.service.GcmInstanceIDListenerService;
import com.sollevia.netgem.eetv.core.service.GcmPushListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PushTest extends ToolsTestBase {

    /**
     * Builds the service with the push as its starting intent, then runs create and one start
     * command. The handling may not be finished when this returns, so callers that expect a change
     * wait for it with waitFor.
     */
    static void push(String message) {
        Intent push = new Intent(context(), GcmPushListenerService.class).putExtra("from", "sender").putExtra("message", message);
        Robolectric.buildService(GcmPushListenerService.class, push).create().startCommand(0, 1);
    }

    /**
     * Looks the id up in the manager's current list. A null list, before any fetch, counts as not
     * having the recording rather than failing.
     */
    static boolean hasRecording(String id) {
        List<Recording> recordings = RecordingsManager.INSTANCE.getRecordings();
        if (recordings != null)
            for (Recording r : recordings)
                if (id.equals(r.getId())) return true;
        return false;
    }

    /** The token the app obtains is registered with the cloud when it is refreshed. */
    @Test
    public void tokenIsRegisteredWithTheCloud() throws Exception {
        pair();
        // The token must end with ":GCM:" followed by the sender id from the core resources.
        String token = new GcmTokenLoader(context()).loadInBackground();
        assertTrue(token, token.endsWith(":GCM:" + context().getString(com.sollevia.netgem.eetv.core.R.string.gcm_sender_id)));
        // Starting the instance-ID listener service simulates a token refresh, which should send
        // the token to the cloud; the wait below depends on it.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        waitFor("token at the cloud", () -> !received("push").isEmpty());
        // The first registration received must carry the same token, and this device's UUID as
        // applicationId.
        assertEquals(token, received("push").get(0).get("pushNotificationId"));
        assertEquals(UUIDManager.getInstance().getDeviceUuid().toString(), received("push").get(0).get("applicationId"));
    }

    /** A recording deleted on the TV: the push makes the app fetch the list again; unknown or broken pushes change nothing. */
    @Test
    public void pvrPushRefreshesRecordings() throws Exception {
        RecordingsManager.INSTANCE.clear(); // the list an earlier test of this JVM fetched: wait for this box's own
        pair();
        waitFor("recordings", () -> hasRecording("501"));
        // Deletes recording 501 directly at the box over HTTP, so the list the app already holds
        // is now stale.
        HttpURLConnection c = (HttpURLConnection) new URL(box.baseUrl() + "/PVR/Records/delete?recordId=501").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // setDoOutput is needed to send a request body with the POST; the body is an empty JSON
        // object.
        c.getOutputStream().write("{}".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());

        // An unknown push type and a message that is not JSON must both be ignored without
        // failing. Because 501 is still listed right after them, neither push had triggered a
        // refetch.
        push("{\"payload\":{\"type\":\"somethingElse\"}}");
        push("not json");
        assertTrue(hasRecording("501"));

        push("{\"payload\":{\"type\":\"pvrRemoved\"}}");
        // Waiting for 502 as well proves the list was fetched again rather than just emptied.
        waitFor("recording gone", () -> !hasRecording("501") && hasRecording("502"));
    }

    /** A pairing list change: the box stays while the cloud lists it, and goes once this device was unpaired at the cloud. */
    @Test
    public void pairingListPushDropsAnUnpairedBox() throws Exception {
        Box paired = pair();
        // The local name is changed first, so the wait below can only pass once the app has
        // fetched the name from the cloud after the push.
        paired.setFriendlyName("old name");
        push("{\"payload\":{\"type\":\"friendlyNameChanged\"}}");
        waitFor("name from the cloud", () -> "Living room TV".equals(paired.getFriendlyName()));
        // Unregisters this device at the cloud directly, using the paired box's token. The cloud
        // then stops listing the device while the app still holds the box.
        HttpURLConnection c = (HttpURLConnection) new URL(box.baseUrl() + "/cloud/crm/device/unregister").openConnection();
        c.setRequestProperty("Ntg-Auth-Token", paired.getToken());
        assertEquals(200, c.getResponseCode());
        // Unregistering alone does not make the app drop the box; only the push below does.
        assertTrue(BoxManager.getInstance().getActiveBox() == paired);

        push("{\"payload\":{\"type\":\"pairingListChanged\"}}");
        waitFor("box dropped", () -> BoxManager.getInstance().getActiveBox() == null);
        // Dropping the box also clears its cloud-authentication flag and removes it from the
        // manager's list.
        assertFalse(paired.isCloudApiAuthenticationSuccessful());
        assertFalse(BoxManager.getInstance().getListBox().contains(paired));
    }
}
