/*
 * Turns incoming GCM messages into data refreshes. The "message" extra is parsed as JSON, its
 * payload type is mapped to a GcmPushEvent, and the event picks which UpdateManager refresh to
 * run. Unknown event names are ignored, and any parsing error is printed and dropped.
 */
package com.sollevia.netgem.eetv.core.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.GcmPushEvent;

import org.json.JSONObject;

public class GcmPushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            String message = data.getString("message");

            DebugLog.d("Push message received : " + message);

            JSONObject messageJson = new JSONObject(message);
            // Expects a message shaped like {"payload":{"type":"..."}}; a missing payload or type
            // makes the JSON call throw, caught below.
            JSONObject payloadJson = messageJson.getJSONObject("payload");
            String eventName = payloadJson.getString("type");

            GcmPushEvent gcmPushEvent = GcmPushEvent.getGcmPushEventByEventName(eventName);
            if (gcmPushEvent != null) {
                // All six PVR events share one recordings refresh, and a pairing list or friendly
                // name change both refresh paired devices; enum values without a case do nothing.
                switch (gcmPushEvent) {
                    case PVR_ADDED:
                    case PVR_REMOVED:
                    case PVR_UPDATED:
                    case PVR_STOPPED:
                    case PVR_LIST_CHANGED:
                    case PVR_COMPLETED:
                        UpdateManager.getInstance().updateRecordings();
                        break;
                    case COMMAND_UPDATED:
                        UpdateManager.getInstance().updateCommands();
                        break;
                    case CHANNEL_LIST_UPDATED:
                        UpdateManager.getInstance().updateChannels();
                        break;
                    case PAIRING_LIST_CHANGED:
                    case FRIENDLY_NAME_CHANGED:
                        UpdateManager.getInstance().updatePairedDevices();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
