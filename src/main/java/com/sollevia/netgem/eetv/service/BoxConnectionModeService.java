/*
 * Decides whether the active box can be reached directly on Wi-Fi (IN_HOME), only through the
 * cloud (OUT_OF_HOME), or not at all (DISCONNECTED), and switches between box and cloud API and
 * restarts the app when that mode changes. checkBoxConnectionModeAsync cancels earlier work and
 * runs the synchronized check on an io thread. The check probes the box's base URL, falls back to
 * SSDP discovery, saves the result in preferences and broadcasts each connectivity change. When
 * the box is unreachable on Wi-Fi, one delayed retry is stored in the same disposable field, so
 * the next call cancels it. sendAppRestart suppresses repeat restarts of the same type within 20
 * seconds.
 */
package com.sollevia.netgem.eetv.service;

import android.content.Context;
import android.net.NetworkInfo;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ManagerHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.SSDPHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.InfoOohConfiguration;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;
import com.sollevia.netgem.eetv.log.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class BoxConnectionModeService {

    /**
     * sendAppRestart drops a restart for the same connection type when no more than this has
     * passed since the last one sent.
     */
    private final static Duration MIN_RESTART_INTERVAL = Duration.standardSeconds(20);

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static BoxConnectionModeService instance;

    /**
     * Holds either the running check or the 5-second retry that replaces it, so that
     * killRunningTasks can dispose whichever is current.
     */
    private Disposable mainConnectionCheckDisposable = null;
    private Disposable additionalOutOfHomeDisposable = null;
    /**
     * Time and type of the last restart actually broadcast; while either is null the next restart
     * is always sent.
     */
    private DateTime lastSendRestartTime = null;
    private ConnectionType lastConnectionRestartType = null;

    private final Context context;

    private BoxConnectionModeService(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // calling Service or Activity.
        this.context = context.getApplicationContext();
    }

    public static BoxConnectionModeService getInstance(Context context) {
        if (instance == null) {
            instance = new BoxConnectionModeService(context);
        }
        return instance;
    }

    /**
     * Cancels any running check or pending retry, then runs checkBoxConnectionMode on an io
     * thread. The emitter never signals success or error, so the consumer is never called, and the
     * disposable exists only so the work can be cancelled.
     */
    public void checkBoxConnectionModeAsync() {
        killRunningTasks();
        mainConnectionCheckDisposable = Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                checkBoxConnectionMode();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // no action
                    }
                });
    }

    public void killRunningTasks() {
        Logger.debug("BOX, checkBoxConnectionMode - restart checking");
        if (mainConnectionCheckDisposable != null) mainConnectionCheckDisposable.dispose();
        if (additionalOutOfHomeDisposable != null) additionalOutOfHomeDisposable.dispose();
    }

    /**
     * Synchronized so that checks started by separate calls run one after another and never
     * interleave their updates to the box and preferences.
     */
    private synchronized void checkBoxConnectionMode()  {
        try {
            Box activeBox = BoxManager.getInstance().getActiveBox();

            Logger.debug("BOX, checkBoxConnectionMode");

            if (activeBox != null)
                Logger.debug("BOX, network name: " + activeBox.getNetworkName());

            NetworkInfo activeNetwork = DeviceUtils.getCurrentNetworkInfo(context);
            if (activeNetwork != null)
                Logger.debug("BOX, current network: " + activeNetwork.getExtraInfo());
            else
                Logger.debug("BOX, current network: info not available");
            int status = DeviceUtils.getConnectivityStatus(context);

            // Captures the type before any change so the comparison after the probe can detect a
            // mode switch; it stays null when there is no active box.
            ConnectionType initialType = null;
            if(activeBox != null) {
                initialType = activeBox.getConnectionType();
                // Only Wi-Fi leads to probing the box; on another connection the box is marked
                // OUT_OF_HOME, and with no connection DISCONNECTED, without probing.
                if (status == DeviceUtils.TYPE_WIFI) {
                    if(isBoxReachableOrFound(activeBox)) {
                        Logger.debug("BOX, reachable");

                        activeBox.setConnectionDate(System.currentTimeMillis());
                        activeBox.setConnectionType(ConnectionType.IN_HOME);

                        PreferencesHelper.saveBoxConfigs(context);
                        BroadcastHelper.sendBoxConnectivityChanged(context, false);
                        DebugLog.d("CONNECTION CHANGED : IH");
                    } else {
                        // If the thread was interrupted during probing, the method returns here
                        // without changing the type, broadcasting or switching APIs.
                        if (Thread.currentThread().isInterrupted()) return;
                        Logger.debug("BOX, not reachable");

                        activeBox.setConnectionType(ConnectionType.OUT_OF_HOME);
                        PreferencesHelper.saveBoxConfigs(context);
                        BroadcastHelper.sendBoxConnectivityChanged(context, false);
                        DebugLog.d("WIFI CONNECTION CHANGED : OOH");

                        // One retry after 5 seconds. If the box answers, it marks IN_HOME, switches
                        // to the box API and restarts. It replaces mainConnectionCheckDisposable, so
                        // killRunningTasks then cancels this retry.
                        mainConnectionCheckDisposable = Single.timer(5, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                Logger.debug("BOX, running additional check from OOH state");
                                Box activeBox = BoxManager.getInstance().getActiveBox();
                                if(activeBox != null) {
                                    // The retry probes only the base URL, without an SSDP search,
                                    // and acts only on success; on failure the box stays
                                    // OUT_OF_HOME.
                                    if (isBoxReachable(activeBox.getBaseUrl()) && !Thread.currentThread().isInterrupted()) {
                                        activeBox.setConnectionDate(System.currentTimeMillis());
                                        activeBox.setConnectionType(ConnectionType.IN_HOME);

                                        PreferencesHelper.saveBoxConfigs(context);
                                        BroadcastHelper.sendBoxConnectivityChanged(context, false);
                                        DebugLog.d("WIFI CONNECTION CHANGED : IH");

                                        ManagerHelper.cleanManagersBetweenModes();
                                        PreferencesHelper.setUseBoxApi(context, true);
                                        CoreManager.getInstance().switchToBoxApi();
                                        sendAppRestart(ConnectionType.IN_HOME);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    if (status == DeviceUtils.TYPE_NOT_CONNECTED) {
                        activeBox.setConnectionType(ConnectionType.DISCONNECTED);
                        DebugLog.d("CONNECTION CHANGED : NO CONNECTION");
                    } else {
                        activeBox.setConnectionType(ConnectionType.OUT_OF_HOME);
                        DebugLog.d("NO CONNECTION CHANGED : OOH");
                    }

                    PreferencesHelper.saveBoxConfigs(context);
                    BroadcastHelper.sendBoxConnectivityChanged(context, false);
                }
            }

            ConnectionType finalType = null;
            if(activeBox != null) {
                finalType = activeBox.getConnectionType();
            }

            // A change of type clears the managers and picks the API: OUT_OF_HOME selects the
            // cloud, and any other type, including DISCONNECTED, selects the box. For example, if
            // the box was IN_HOME and the Wi-Fi probe fails, the result is OUT_OF_HOME, the cloud
            // API and a restart with OUT_OF_HOME.
            if(initialType != finalType) {
                ManagerHelper.cleanManagersBetweenModes();

                if(finalType == ConnectionType.OUT_OF_HOME) {
                    PreferencesHelper.setUseBoxApi(context, false);
                    CoreManager.getInstance().switchToCloudApi();
                } else {
                    PreferencesHelper.setUseBoxApi(context, true);
                    CoreManager.getInstance().switchToBoxApi();
                    if(additionalOutOfHomeDisposable != null) {
                        additionalOutOfHomeDisposable.dispose();
                    }
                }

                Logger.debug("BOX, send app restart / mode changed / current: " + finalType + ", prev: " + initialType);

                if(activeBox != null) {
                    activeBox.setConnectionType(finalType);
                }

                sendAppRestart(finalType);
            }

            // After a change to OUT_OF_HOME on Wi-Fi, the box is probed once more with base URL
            // and SSDP. If it is found, the app switches back to the box API and restarts as
            // IN_HOME, all within the same check.
            if(finalType == ConnectionType.OUT_OF_HOME && status == DeviceUtils.TYPE_WIFI) {
                boolean boxfound = isBoxReachableOrFound(activeBox);
                if(boxfound) {
                    PreferencesHelper.setUseBoxApi(context, true);
                    CoreManager.getInstance().switchToBoxApi();

                    activeBox.setConnectionType(ConnectionType.IN_HOME);
                    PreferencesHelper.saveBoxConfigs(context);
                    sendAppRestart(ConnectionType.IN_HOME);

                    if(additionalOutOfHomeDisposable != null) {
                        additionalOutOfHomeDisposable.dispose();
                    }

                    Logger.debug("BOX, send app restart / OOH -> box found on wifi");
                }
            }
        } catch (Exception e) {
            // Failures are only logged and never rethrown, so the enclosing Single never reports
            // an error.
            Logger.error("BOX, connectivityChangedService failed! " + e.getMessage());
            Logger.error(e);
        }
    }

    /**
     * Sends a restart broadcast unless one of the same type went out within MIN_RESTART_INTERVAL.
     * For example, IN_HOME at 0 s is sent, IN_HOME at 10 s is skipped and leaves the stored time
     * at 0 s, IN_HOME at 21 s is sent, and OUT_OF_HOME at 22 s is sent because the type differs; a
     * gap of exactly 20 s still counts as recent. Any exception still sends the restart.
     */
    private void sendAppRestart(ConnectionType connectionType) {
        try {
            if(lastConnectionRestartType == null || lastSendRestartTime == null) {
                lastConnectionRestartType = connectionType;
                lastSendRestartTime = DateTime.now();
                BroadcastHelper.sendAppRestart(context);
            } else {
                Duration durationSinceLastRestart = new Duration(lastSendRestartTime, DateTime.now());

                if(!durationSinceLastRestart.isLongerThan(MIN_RESTART_INTERVAL) && connectionType == lastConnectionRestartType) {
                    Logger.debug("BOX, skipping restart because there was one recently with same params");
                } else {
                    lastConnectionRestartType = connectionType;
                    lastSendRestartTime = DateTime.now();
                    BroadcastHelper.sendAppRestart(context);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            BroadcastHelper.sendAppRestart(context);
        }
    }

    /**
     * While on the box's named Wi-Fi network, makes up to five attempts one second apart, each
     * probing the base URL and then running an SSDP search of about 15 s, so this can block for
     * over a minute. The loop stops early if the network changes or the thread is interrupted, and
     * the interrupt flag is restored for the caller to see. Off that network a single attempt is
     * made.
     */
    private boolean isBoxReachableOrFound(Box box) {
        boolean isBoxReachableOrFound = false;

        if(isInBoxNetwork(box)) {
            int countThreeTimes = 5;

            while(countThreeTimes > 0 && isInBoxNetwork(box)) {
                try {
                    if (isBoxReachable(box.getBaseUrl()) || searchForBox(box)) {
                        isBoxReachableOrFound = true;
                        break;
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    Logger.error(e);
                }

                countThreeTimes--;
                Logger.debug("BOX, running additional check on box reachability - still in same network");
            }
        } else {
            if(isBoxReachable(box.getBaseUrl()) || searchForBox(box)) {
                isBoxReachableOrFound = true;
            }
        }

        return isBoxReachableOrFound;
    }

    /**
     * Returns true only on a connected Wi-Fi network whose extra info equals the box's stored
     * network name; a null box or any exception yields false.
     */
    private boolean isInBoxNetwork(Box box) {
        boolean isInNetwork = false;

        if(box != null) {
            try {
                NetworkInfo activeNetwork = DeviceUtils.getCurrentNetworkInfo(context);
                int status = DeviceUtils.getConnectivityStatus(context);

                if (status == DeviceUtils.TYPE_WIFI) {
                    if(activeNetwork != null) {
                        if(activeNetwork.isConnected() && activeNetwork.getExtraInfo().equals(box.getNetworkName())) {
                            isInNetwork = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("BOX " + e.getMessage());
            }
        }

        return isInNetwork;
    }

    /**
     * Any exception from the pairing API counts as unreachable.
     */
    private boolean isBoxReachable(String baseUrl) {
        boolean isReachable = false;
        try {
            isReachable = CoreManager.getInstance().getPairingBoxApi().isBoxReachable(baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isReachable;
    }

    /**
     * Sends one SSDP discovery broadcast, then polls for answers once a second. A responding box
     * counts as the active one when its out-of-home application id matches the active box's; the
     * active box then takes the found base URL, is saved and broadcast, and true is returned.
     * Answers with another id, an unreachable description URL or failing info calls are skipped.
     */
    private boolean searchForBox(Box activeBox) {
        boolean searchStatus = false;

        SSDPHelper ssdpHelper = new SSDPHelper();
        try {
            ssdpHelper.sendDiscoveryBroacast();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long dateInMillis = System.currentTimeMillis();
        boolean continueLoop = true;
        do {
            Box box = null;
            try {
                box = ssdpHelper.findIpForBox();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(box != null) {
                if(SSDPHelper.checkUrlReachable(box.getDescriptionUrl())) {
                    try {
                        box.updateWithInfo();
                        box.updateWithDescriptionXML();
                        InfoBoxResponse infos = box.getInfo();

                        if(infos != null) {
                            InfoOohConfiguration config = infos.getOohConfig();
                                if (config != null && config.getApplicationId() != null && config.getConfiguration() != null) {
                                    if (config.getApplicationId().equals(activeBox.getInfo().getOohConfig().getApplicationId())) {
                                        activeBox.setConnectionDate(System.currentTimeMillis());
                                        activeBox.setBaseUrl(box.getBaseUrl());

                                        PreferencesHelper.saveBoxConfigs(context);
                                        BroadcastHelper.sendBoxConnectivityChanged(context, false);
                                        DebugLog.d("CONNECTION CHANGED : IH");
                                        searchStatus = true;
                                        Logger.debug("BOX, search status: " + searchStatus);

                                        return true;
                                    }
                                }
                        }
                    } catch (NetgemException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The loop exits on the first pass after 15 s have passed, so a search without a match
            // lasts about 15 to 16 s plus the time spent on answers.
            if((System.currentTimeMillis() - dateInMillis) > 15000) {
                continueLoop = false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops polling; the caller's loop sees the flag
                // on its next sleep.
                Thread.currentThread().interrupt();
                break;
            }
        } while (continueLoop);

        Logger.debug("BOX, search status: " + searchStatus);

        return searchStatus;
    }
}
