/*
 * Starts an asynchronous box connection-mode check through the shared BoxConnectionModeService for
 * each intent received, cancelling any check already in progress; onHandleIntent returns as soon
 * as that check has been scheduled.
 */
package com.sollevia.netgem.eetv.service;

import android.app.IntentService;
import android.content.Intent;

public class ConnectivityChangedIntentService extends IntentService {

    private BoxConnectionModeService boxConnectionModeService;

    public ConnectivityChangedIntentService() {
        // IntentService can perform asynchronous work given an Intent
        super(ConnectivityChangedIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boxConnectionModeService = BoxConnectionModeService.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boxConnectionModeService.checkBoxConnectionModeAsync();
    }
}
