/*
 * Contract for sending a refreshed push token; failure is reported as NetgemException.
 */
package com.sollevia.netgem.eetv.core.network.task;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;

public interface PushApi {
    void updatePushToken(Context context, String pushToken) throws NetgemException;
}
