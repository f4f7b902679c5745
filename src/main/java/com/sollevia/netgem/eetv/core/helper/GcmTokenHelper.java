/*
 * Fetches a Cloud Messaging registration token from Play services InstanceID, using the sender id
 * from a string resource; failures propagate to the caller.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.sollevia.netgem.eetv.core.R;

public class GcmTokenHelper {

    public static String getGcmToken(Context context) throws Exception {
        InstanceID instanceID = InstanceID.getInstance(context);
        return instanceID.getToken(context.getString(R.string.gcm_sender_id), "GCM", null);
    }

}
