/*
 * On an instance-ID token refresh, fetches the current GCM token and hands it to the push API from
 * CoreManager inside an AsyncTask; any exception is printed and dropped, and no result is
 * returned.
 */
package com.sollevia.netgem.eetv.core.service;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.sollevia.netgem.eetv.core.helper.GcmTokenHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

         // onPostExecute is empty, so callers learn nothing about success or failure.
         new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    CoreManager.getInstance().getPushApi().updatePushToken(GcmInstanceIDListenerService.this, GcmTokenHelper.getGcmToken(GcmInstanceIDListenerService.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }
}
