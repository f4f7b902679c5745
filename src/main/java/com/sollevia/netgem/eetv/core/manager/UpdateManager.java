/*
 * Runs background refreshes of box data (timers, reminders, channels, current programs,
 * recordings, replays, commands, paired devices, trending events, the live video session and
 * catch-up and disk info) and stores each result in the singleton manager that owns it. The public
 * update methods choose which runnables to run, mostly skipping kinds whose volatile busy flag is
 * already set, and pass them to execute. That method queues them on a fixed thread pool, but only
 * while an active box exists. Each runnable calls a CoreManager API, hands the result on and, for
 * some kinds, sends a broadcast. Catch-up and disk info is also retried on its own handler thread
 * until the catch-up data has a non-zero validity.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.ChannelHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.MiscInfoPackage;
import com.sollevia.netgem.eetv.core.model.PairedDevice;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.Reminder;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.cloud.TwitterTopEventRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.DeviceListResponse;
import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetRemindersRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;
import com.sollevia.netgem.eetv.core.usecases.GetRecordingsUseCase;
import com.sollevia.netgem.eetv.core.usecases.UpdateCurrentProgramsUseCase;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public enum UpdateManager {

    /**
     * Sole enum constant, so the JVM creates exactly one instance; getInstance returns it.
     */
    INSTANCE;

    private static final int MAX_THREADS = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private static final long TWO_DAYS = 2 * DateUtils.DAY_IN_MILLIS;

    /**
     * Busy flags shared between the caller threads, the pool workers and Rx callbacks; volatile
     * makes each write visible to other threads. Only timers and reminders set theirs through a
     * synchronized claim method.
     */
    private static volatile boolean mAreRemindersUpdating;
    private static volatile boolean mAreTimersUpdating;
    private static volatile boolean mAreLiveProgramsUpdating;
    private static volatile boolean mAreChannelsUpdating;
    private static volatile boolean mAreTrendingProgramsUpdating;
    private static volatile boolean mAreRecordingsUpdating;
    /**
     * These three flags are only stored and returned through the accessors below; nothing in this
     * class acts on them.
     */
    private static volatile boolean mIsRecordingsRefreshNeeded;
    private static volatile boolean mIsRecordingsHubRefreshNeeded;
    private static volatile boolean mIsRecordingsDeleted;

    /**
     * The pool has one worker per available processor, for example 4 workers on a 4-core device;
     * further tasks wait in the pool's queue.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Created lazily by getMiscInfoHandler and then reused for every catch-up retry.
     */
    private Handler mMiscInfoHandler;

    private Runnable mUpdateTimersRunnable = new Runnable() {

        @Override
        public void run() {
            // The claim tests and sets the flag in one synchronized step, so a second concurrent
            // run returns at once instead of fetching timers twice.
            if (claimTimersUpdate()) {
                try {
                    List<Timer> timers = CoreManager.getInstance().getTimersApi().getTimers(new GetTimersRequest());
                    TimersManager.INSTANCE.setTimers(timers);
                    BroadcastHelper.sendTimersUpdated(CoreManager.getInstance().getApplicationContext(), true);
                } catch (NetgemException e) {
                    CoreLogger.error(e);
                } finally {
                    // Releasing in finally frees the claim even when getTimers throws something
                    // other than NetgemException.
                    mAreTimersUpdating = false;
                }

            }
        }
    };

    private Runnable mUpdateRemindersRunnable = new Runnable() {
        @Override
        public void run() {
            if (claimRemindersUpdate()) {
                try {
                    // The reminders API can be absent. In that case nothing is fetched, but the
                    // finally block still releases the claim.
                    if (CoreManager.getInstance().getRemindersApi() != null) {
                        List<Reminder> reminders = CoreManager.getInstance().getRemindersApi().getReminders(new GetRemindersRequest());
                        RemindersManager.INSTANCE.setReminders(reminders);
                        // Alarms are refreshed after the new list is stored, so they are rebuilt
                        // from the fresh reminders before the broadcast goes out.
                        ReminderAlarmsManager.getInstance().refresh(CoreManager.getInstance().getApplicationContext());
                        BroadcastHelper.sendRemindersUpdated(CoreManager.getInstance().getApplicationContext());
                    }
                } catch (NetgemException e) {
                    e.printStackTrace();
                } finally {
                    mAreRemindersUpdating = false;
                }
            }
        }
    };

    private Runnable mUpdateCurrentProgramsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only at home. The flag is set here and cleared in the observer callbacks, which
            // may fire after run has returned.
            if (!mAreLiveProgramsUpdating && BoxHelper.isInHome()) {
                mAreLiveProgramsUpdating = true;
                try {
                    new UpdateCurrentProgramsUseCase()
                            .execute()
                            .subscribeWith(new DisposableSingleObserver<TreeMap<Channel, List<Program>>>() {
                                @Override
                                public void onSuccess(@NonNull TreeMap<Channel, List<Program>> channelListTreeMap) {
                                    EpgCurrentProgramsManager.getInstance().setProgramsMap(channelListTreeMap);
                                    mAreLiveProgramsUpdating = false;
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    mAreLiveProgramsUpdating = false;
                                }
                            });

                } catch (Exception e) {
                    // Reached only when execute or subscribeWith throws synchronously, so the flag
                    // is cleared here because no callback will do it.
                    CoreLogger.error(e.getMessage());
                    mAreLiveProgramsUpdating = false;
                }
            }
        }
    };

    private Runnable mUpdateTrendingProgramsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Set without a check of its own; the guard against overlapping runs is in
                // updateTrendingPrograms.
                mAreTrendingProgramsUpdating = true;
                TwitterTopEventRequest topRequest = new TwitterTopEventRequest("UK", 10);

                HashMap<String, TrendingEvent> trendingEventsMap = CoreManager.getInstance().getTwitterApi().getTrendingEventsForChannel(topRequest);


                CurrentTrendingProgramsManager.getInstance().setTrendingEventsMap(trendingEventsMap);

            } catch (NetgemException e) {

                e.printStackTrace();
            } finally {
                mAreTrendingProgramsUpdating = false;
            }
        }
    };

    private Runnable mUpdateChannelsRunnable = new Runnable() {
        @Override
        public void run() {

            if (!mAreChannelsUpdating) {
                try {
                    mAreChannelsUpdating = true;
                    List<Channel> channels = CoreManager.getInstance().getChannelApi().getChannels();
                    // A null channel list leaves the stored channels untouched.
                    if (channels != null) {
                        // Out of home, radio channels are removed before the list is stored.
                        if (BoxHelper.isOutOfHome()) {
                            channels = ChannelHelper.filterOutRadios(channels);
                        }
                        ChannelsManager.INSTANCE.setChannels(channels);
                    }
                } catch (NetgemException e) {
                    e.printStackTrace();
                } finally {
                    mAreChannelsUpdating = false;
                }
            }
        }
    };

    private Runnable mUpdateLiveVideoSessionRunnable = new Runnable() {
        @Override
        public void run() {
            int currentLiveChannelId = ChannelsManager.INSTANCE.getCurrentLiveChannelZap();
            // A zap number of zero or below means there is no current live channel, so no request
            // is made.
            if (currentLiveChannelId <= 0) {
                DebugLog.e("Unable to update Live VideoSession : no currentLiveChannelId available");
            } else {
                try {
                    Channel channel = ChannelsManager.INSTANCE.getChannelByZap(currentLiveChannelId);
                    if (channel != null) {
                        // The request carries the stored session id when it is for the same
                        // channel, which lets the API keep that session rather than open a new
                        // one.
                        GetVideoSessionRequest request = VideoSessionsManager.getInstance().createLiveVideoSessionRequest(channel.getId());
                        VideoSession videoSession = CoreManager.getInstance().getLiveApi().getVideoSession(request);
                        VideoSessionsManager.getInstance().setCurrentLiveVideoSession(videoSession);
                    }
                } catch (NetgemException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable mUpdatePairedDevicesRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Box activeBox = BoxManager.getInstance().getActiveBox();
                // Pruning happens only while the active box has a host list, and only boxes with a
                // non-null host list are checked.
                if (activeBox != null && activeBox.getHosts() != null) {
                    List<Box> knownBoxes = BoxManager.getInstance().getListBox();
                    List<Box> boxesToRemove = new ArrayList<>();
                    DeviceListResponse response = CoreManager.getInstance().getPairedDevicesCloudApi().getPairedDevices();
                    //No device list although authenticated: keep the current config
                    if (response == null && activeBox.isCloudApiAuthenticationSuccessful()) {
                        return;
                    }
                    boolean reloadApp = false;
                    for (Box box : knownBoxes) {
                        if (box.getHosts() != null) {
                            boolean boxStillPaired = false;
                            if (response != null && response.getList() != null) {
                                for (PairedDevice pairedDevice : response.getList()) {
                                    // Boxes are matched to paired devices by the application id in
                                    // their OOH config, and a matching box takes the device's
                                    // friendly name.
                                    if (pairedDevice.getApplicationId().equals(box.getInfo().getOohConfig().getApplicationId())) {
                                        boxStillPaired = true;
                                        box.setFriendlyName(pairedDevice.getFriendlyName());
                                    }
                                }
                            }
                            if (!boxStillPaired && box.getHosts() != null) { //remove box if it is not found in the paired list
                                boxesToRemove.add(box);
                                // If the removed box is the active one, the active box is cleared
                                // and an app restart broadcast is sent after saving.
                                if (activeBox.getInfo().getOohConfig().getApplicationId().equals(box.getInfo().getOohConfig().getApplicationId())) { //restart if the active box was removed
                                    reloadApp = true;
                                    BoxManager.getInstance().setActiveBox(null);
                                }
                            }
                        }
                    }
                    // Removal happens after the loop because removing from knownBoxes while
                    // iterating it would throw ConcurrentModificationException.
                    knownBoxes.removeAll(boxesToRemove);
                    BoxManager.getInstance().setListBox(knownBoxes);
                    // Box configs are saved on every pass that gets here, even when nothing was
                    // removed.
                    PreferencesHelper.saveBoxConfigs(CoreManager.getInstance().getApplicationContext());
                    if (reloadApp) {
                        BroadcastHelper.sendAppRestart(CoreManager.getInstance().getApplicationContext());
                    }
                }

            } catch (NetgemException | UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable mUpdateRecordingsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAreRecordingsUpdating) {
                // The pool path for recordings always uses the REGULAR request type.
                updateRecordingsSync(RecordingHelper.RequestType.REGULAR);
            }
        }
    };

    private Runnable mUpdateReplaysRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAreRecordingsUpdating) {
                // The replays path shares mAreRecordingsUpdating with recordings, so a replay
                // fetch is skipped while a recording fetch is running, and the reverse.
                updateRecordingsSync(RecordingHelper.RequestType.CATCHUP);
            }
        }
    };

    private Runnable mUpdateMiscInformationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                MiscInfoPackage miscInfoPackage = CoreManager.getInstance().getMiscInfoApi().getMiscInformations();
                if (miscInfoPackage != null) {
                    ReplayManager.INSTANCE.setCatchupInformation(miscInfoPackage.getCatchupInformation());
                    DiskManager.INSTANCE.setDiskInformations(miscInfoPackage.getDiskInformation());
                }
            } catch (Exception e) {
                CoreLogger.error(e.getMessage());
            } finally {
                // Kept in finally so that the retry decision is made even when the fetch failed.
                Handler mHandler = getMiscInfoHandler();

                // While catch-up info is missing or its real validity is 0, the runnable reposts
                // itself 500 ms later on the handler thread. Once the info is valid, all pending
                // posts are removed. The first run comes from the pool at startup; later runs
                // happen on the handler thread.
                if (ReplayManager.INSTANCE.getCatchupInformation() == null ||
                        ReplayManager.INSTANCE.getCatchupInformation().getRealValidity() == 0) {
                    mHandler.postDelayed(mUpdateMiscInformationRunnable, 500);
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    };

    private Runnable mUpdateCommandsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (CoreManager.getInstance().getCommandApi() != null) {
                    // Commands from all devices are requested since two days before now. For
                    // example, at now = 1,000,000,000,000 ms, since is 999,827,200,000 ms.
                    GetCommandsRequest request = new GetCommandsRequest()
                            .setFromAllDevices(true)
                            .setEETVTemplate()
                            .setSince(new Date(System.currentTimeMillis() - TWO_DAYS));
                    List<PlatformCommand> commands = CoreManager.getInstance().getCommandApi().getCommands(request);
                    CommandsManager.getInstance().setCommands(commands);
                    BroadcastHelper.sendCommandsUpdated(CoreManager.getInstance().getApplicationContext());
                }
            } catch (NetgemException e) {
                CoreLogger.error(e);
                e.printStackTrace();
            }
        }
    };

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Static synchronized, so the test and the set happen atomically across threads. It returns
     * true only to the caller that should run the update.
     */
    private static synchronized boolean claimTimersUpdate() {
        if (mAreTimersUpdating) {
            return false;
        }
        mAreTimersUpdating = true;
        return true;
    }

    private static synchronized boolean claimRemindersUpdate() {
        if (mAreRemindersUpdating) {
            return false;
        }
        mAreRemindersUpdating = true;
        return true;
    }

    /**
     * Synchronized, so only one HandlerThread is ever created. The thread is started before
     * getLooper is called because the looper exists only once the thread runs.
     */
    private synchronized Handler getMiscInfoHandler() {
        if (mMiscInfoHandler == null) {
            HandlerThread handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            mMiscInfoHandler = new Handler(handlerThread.getLooper());
        }
        return mMiscInfoHandler;
    }

    /**
     * Timers and channels are always refreshed. At home the reminder, misc-info, current-program,
     * recording and replay refreshes are added; out of home only commands are added. When neither
     * applies, just the first two run.
     */
    public void updateForStartup() {
        List<Runnable> tasks = new ArrayList<>();
        tasks.add(mUpdateTimersRunnable);
        tasks.add(mUpdateChannelsRunnable);

        if (BoxHelper.isInHome()) {
            tasks.add(mUpdateRemindersRunnable);
            tasks.add(mUpdateMiscInformationRunnable);
            tasks.add(mUpdateCurrentProgramsRunnable);
            tasks.add(mUpdateRecordingsRunnable);
            tasks.add(mUpdateReplaysRunnable);

        } else if (BoxHelper.isOutOfHome()) {
            tasks.add(mUpdateCommandsRunnable);
        }

        execute(tasks.toArray(new Runnable[tasks.size()]));
    }

    public void updateTimersAndReminders() {
        List<Runnable> tasks = new ArrayList<>();
        // When timers are already updating, nothing is queued, not even reminders.
        if (!mAreTimersUpdating) {
            tasks.add(mUpdateTimersRunnable);
            if (BoxHelper.isInHome() && !mAreRemindersUpdating) {
                tasks.add(mUpdateRemindersRunnable);
            }
            execute(tasks.toArray(new Runnable[tasks.size()]));
        }
    }

    public void updateCurrentPrograms() {
        if (BoxHelper.isInHome() && !mAreLiveProgramsUpdating) {
            execute(mUpdateCurrentProgramsRunnable);
        }
    }

    public void updateTrendingPrograms() {
        if (!mAreTrendingProgramsUpdating) {
            execute(mUpdateTrendingProgramsRunnable);
        }
    }

    public void updateChannels() {
        if (!mAreChannelsUpdating) {
            execute(mUpdateChannelsRunnable);
        }
    }

    public void updateLiveVideoSession() {
        if (BoxHelper.isInHome()) {
            execute(mUpdateLiveVideoSessionRunnable);
        }
    }

    public void killVideoSession(String sessionId) {
        execute(new KillVideoSessionRunnable(sessionId));
    }

    public void updatePairedDevices() {
        execute(mUpdatePairedDevicesRunnable);
    }

    public void updateRecordings(boolean isAsync) {
        executeRecordingsUpdate(isAsync, RecordingHelper.RequestType.ALL);
    }

    public void updateReplays(boolean isAsync) {
        executeReplaysUpdate(isAsync,RecordingHelper.RequestType.CATCHUP);
    }

    public void updateRecordings(boolean isAsync, RecordingHelper.RequestType requestType) {
        executeRecordingsUpdate(isAsync, requestType);
    }

    /**
     * When isAsync is true the runnable is queued on the pool. When it is false,
     * updateRecordingsSync is called on the caller's thread with the given type. Both paths are
     * skipped while a recording update is in progress.
     */
    private void executeRecordingsUpdate(boolean isAsync, RecordingHelper.RequestType requestType) {
        if (!mAreRecordingsUpdating) {
            if (isAsync) {
                execute(mUpdateRecordingsRunnable);
            } else {
                updateRecordingsSync(requestType);
            }
        }
    }

    private void executeReplaysUpdate(boolean isAsync, RecordingHelper.RequestType requestType) {
        if (!mAreRecordingsUpdating) {
            if (isAsync) {
                execute(mUpdateReplaysRunnable);
            } else {
                updateRecordingsSync(requestType);
            }
        }
    }

    public void updateRecordings() {
        updateRecordings(true);
    }

    public void updateReplays() {
        updateReplays(true);
    }

    /**
     * Only out of home. Commands and timers are queued together; the timers runnable still applies
     * its own claim.
     */
    public void updateCommands() {
        if (BoxHelper.isOutOfHome()) {
            List<Runnable> tasks = new ArrayList<>();
            tasks.add(mUpdateCommandsRunnable);
            tasks.add(mUpdateTimersRunnable);
            execute(tasks.toArray(new Runnable[tasks.size()]));
        }
    }

    /**
     * Tasks are silently dropped when there is no active box. They are submitted in order, but the
     * pool may run them in parallel, so they can complete in any order.
     */
    private void execute(Runnable... tasks) {
        if (BoxManager.getInstance().getActiveBox() != null) {
            //only execute if we have an active box
            for (Runnable task : tasks) {
                executor.execute(task);
            }
        }
    }

    public boolean isIsRecordingsRefreshNeeded() {
        return mIsRecordingsRefreshNeeded;
    }

    public void setIsRecordingsRefreshNeeded(boolean isRecordingsRefreshNeeded) {
        mIsRecordingsRefreshNeeded = isRecordingsRefreshNeeded;
    }

    public boolean isIsRecordingsHubRefreshNeeded() {
        return mIsRecordingsHubRefreshNeeded;
    }

    public void setIsRecordingsHubRefreshNeeded(boolean isRecordingsHubRefreshNeeded) {
        mIsRecordingsHubRefreshNeeded = isRecordingsHubRefreshNeeded;
    }

    public boolean isIsRecordingsDeleted() {
        return mIsRecordingsDeleted;
    }

    public void setIsRecordingsDeleted(boolean isRecordingsDeleted) {
        mIsRecordingsDeleted = isRecordingsDeleted;
    }

    /**
     * The flag is set before subscribing and cleared in both callbacks. requestType is passed to
     * feedManagers so the recordings go to the managers matching that type.
     */
    private void updateRecordingsSync(final RecordingHelper.RequestType requestType) {
        mAreRecordingsUpdating = true;

        new GetRecordingsUseCase(requestType)
                .execute()
                .subscribeWith(new DisposableSingleObserver<List<Recording>>() {
                    @Override
                    public void onSuccess(@NonNull List<Recording> recordings) {
                        mAreRecordingsUpdating = false;
                        DebugLog.d("UPDATE VIA RX");
                        RecordingHelper.feedManagers(recordings, requestType);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mAreRecordingsUpdating = false;

                        CoreLogger.error(e);
                    }
                });

    }

    /**
     * Captures the session id when constructed and asks the recordings API to kill that session on
     * a pool thread.
     */
    private static class KillVideoSessionRunnable implements Runnable {

        private String mVideoSessionId;

        KillVideoSessionRunnable(String videoSessionId) {
            mVideoSessionId = videoSessionId;
        }

        @Override
        public void run() {
            try {
                CoreManager.getInstance().getRecordingsApi().killVideoSession(mVideoSessionId);
            } catch (NetgemException e) {
                e.printStackTrace();
            }
        }
    }

}
