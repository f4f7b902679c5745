/*
 * Shared base for the app's activities: it locks screen orientation, keeps the background managers
 * running only while at least one of its activities is started, and relays box, reminder, command
 * and restart broadcasts. A static count, raised in onStart and lowered in onStop, calls
 * onOpenApplication on the first start and onCloseApplication when it falls back to zero. A
 * network receiver lives from onCreate to onDestroy and flags a restart, which onResume then
 * performs through restartApp. Loaders read the box's current content, fetch recent commands and,
 * for fetchToDevice, get a resume position before the player opens.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.loader.AutoRefreshCurrentContentInfoLoader;
import com.sollevia.netgem.eetv.core.loader.GetCommandsLoader;
import com.sollevia.netgem.eetv.core.loader.RefreshCurrentContentInfoLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.ReminderAlarmsManager;
import com.sollevia.netgem.eetv.core.manager.RestartManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.PicturedInformationDialogFragment;
import com.sollevia.netgem.eetv.greenrobotevent.ReminderProgramEvent;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.service.ConnectivityChangedIntentService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * Two days in milliseconds: 2 × 24 × 3600 = 172,800 as an int, then × 1000L gives the long
     * 172,800,000. It sets how far back the commands request looks.
     */
    private static final long TWO_DAYS = 2 * 24 * 3600 * 1000L;

    /**
     * Loader IDs within this activity's LoaderManager; restartLoader with an ID replaces any
     * earlier loader that used the same ID.
     */
    public static final int REFRESH_ACTIVE_BOX_DATA_LOADER_ID = 0;
    public static final int GET_COMMANDS_LOADER_ID = 1;
    public static final int GET_CURRENT_LOADER_ID = 2;

    public static final String ARG_PROGRAM_TYPE = "ARG_PROGRAM_TYPE";
    public static final String ARG_RECORDING = "ARG_RECORDING";


    /**
     * Activities listed here keep their own orientation, because onCreate skips the tablet/phone
     * lock for them. The match is on the exact class name, so a subclass of a listed activity is
     * not covered.
     */
    private static List<String> sLandscapeForcedActivities = new ArrayList<>();

    static {
        sLandscapeForcedActivities.add(VideoPlayerActivity.class.getName());
        sLandscapeForcedActivities.add(CompanionScreenActivity.class.getName());
    }

    /**
     * Created in onCreate; onStop drops every pending callback and message, so work posted by
     * subclasses does not run while the activity is stopped.
     */
    private Handler mHandler;
    /**
     * Only the most recent reminder dialog is kept, and onPause dismisses it.
     */
    private DialogFragment mReminderDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection type seen at creation; onStart compares it with the current one to spot a
        // change made while this activity was away.
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            mLastKnownType = BoxManager.getInstance().getActiveBox().getConnectionType();
        }
        // Tablets lock to sensor landscape and phones to sensor portrait.
        if (!sLandscapeForcedActivities.contains(getClass().getName())) {
            setRequestedOrientation(AppManager.getInstance().isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        mHandler = new Handler();

        // Registered in onCreate and unregistered in onDestroy, unlike the other receivers, so
        // network changes are still seen while the activity is stopped. CONNECTIVITY_ACTION is
        // sticky, so registering delivers the current state at once and this flag absorbs it.
        ignoreFirstNotification = true;
        registerReceiver(mNetworkChangedBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shared by every BaseActivity instance. Android starts the next activity before stopping the
     * previous one, so moving between activities keeps this above zero and the managers are not
     * stopped and restarted.
     */
    private static int sActivitiesCount = 0;
    /**
     * Records whether onOpenApplication started CommandsManager, so onCloseApplication stops it
     * only then.
     */
    private static boolean sCommandsManagerStarted = false;
    /**
     * Stays null when there was no active box at creation, which turns off the connection check in
     * onStart.
     */
    ConnectionType mLastKnownType = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while started so onMessageEvent receives reminder events; onStop unregisters
        // it.
        EventBus.getDefault().register(this);
        sActivitiesCount++;

        // If the box now reports a different connection type than at creation, MainActivity is
        // opened.
        if (mLastKnownType != null) {
            Box activeBox = BoxManager.getInstance().getActiveBox();
            if (activeBox != null && mLastKnownType != activeBox.getConnectionType()) {
                startActivity(MainActivity.makeIntent(this));
            }
        }

        // The count is 1 only when no other BaseActivity was started, which marks the app coming
        // to the foreground.
        if (sActivitiesCount == 1) {
            onOpenApplication();
        }


        // This receiver is registered on the context, not through LocalBroadcastManager, so onStop
        // must unregister it the same way; unregistering a receiver that is not registered throws
        // IllegalArgumentException, which is why each register here has a matching call in onStop.
        registerReceiver(mShowReminderPopUpBroadcastReceiver, new IntentFilter("BROADCAST_ACTION_SHOW_REMINDER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnTimersConfigChangedBroadcastReceiver, new IntentFilter("BROADCAST_BOX_TIMER_CONFIG_CHANGE"));
        Log.d("StatusTransition", "onStart: registering receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnAppRestartBroadcastReceiver, new IntentFilter("BROADCAST_APP_RESTART"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnCommandsUpdatedBroadcastReceiver, new IntentFilter("BROADCAST_COMMANDS_UPDATED"));

        IntentFilter intentFilter = new IntentFilter("BROADCAST_EVENTS_UPDATED_RECORDING");
        intentFilter.addAction("BROADCAST_EVENTS_DELETE_RECORDING");

        // restartLoader, not initLoader, builds a fresh loader on each start, bound to this
        // instance's callbacks.
        getSupportLoaderManager().restartLoader(GET_CURRENT_LOADER_ID, null, mGetCurrentChannelOnSTBCallbacks);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A restart flagged by the network receiver while the activity was in the background is
        // carried out when it comes back.
        if (RestartManager.INSTANCE.isNeedRestart()) {
            Logger.error("BOX, restarting base activity from onresume");
            restartApp(EETVApplication.getContext());
        }
    }






    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the reminder dialog when the activity leaves the foreground.
        if (mReminderDialog != null) {
            mReminderDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mNetworkChangedBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // When the last started activity stops, the managers started in onOpenApplication are
        // stopped.
        sActivitiesCount--;
        if (sActivitiesCount == 0) {
            onCloseApplication();
        }
        unregisterReceiver(mShowReminderPopUpBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnTimersConfigChangedBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnAppRestartBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnCommandsUpdatedBroadcastReceiver);
    }


   /**
    * Plays what the active box is currently showing. LIVE opens the player at once. RECORDING,
    * ONGOING_RECORDING (sent as RECORDING), REPLAY and START_OVER first refresh the box content to
    * get a resume position. Other types do nothing, and so does current content without info or
    * event.
    */
   public void fetchToDevice() {
        // Needs an active box whose current content has both info and an event, since the program
        // is built from that event.
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null && activeBox.getCurrentContent().getInfo() != null
                && activeBox.getCurrentContent().getInfo().getEvent() != null) {
            CurrentContentBoxResponse.Content content = activeBox.getCurrentContent();
            // The box's content type decides both how to play it and which recording helper builds
            // the entry.
            ProgramType programType = ProgramType.getProgramTypeFromBoxType(content.getType());
            Program program = activeBox.getCurrentContent().getInfo().getEvent().toProgram();
            Recording recording = null;
            // Live content needs no resume position, so recording stays null and no loader runs.
            if (programType == ProgramType.LIVE) {
                startActivity(VideoPlayerActivity.makeIntent(this, programType, program));
            } else if (programType == ProgramType.RECORDING || programType == ProgramType.ONGOING_RECORDING) {
                // An ongoing recording is played as a plain recording.
                programType = ProgramType.RECORDING;
                recording = ProgramHelper.getRecordingFromProgram(program);
            } else if (programType == ProgramType.REPLAY) {
                recording = ProgramHelper.getReplayFromProgram(program);
            } else if (programType == ProgramType.START_OVER) {
                recording = ProgramHelper.getStartOverFromProgram(program);
            }
            // The type and recording travel in the bundle to mGetCurrentCallbacks, read in
            // onCreateLoader; restartLoader makes sure that method runs again with the new bundle
            // even after an earlier fetch.
            if (recording != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(ARG_PROGRAM_TYPE, programType);
                bundle.putParcelable(ARG_RECORDING, recording);
                getSupportLoaderManager().restartLoader(REFRESH_ACTIVE_BOX_DATA_LOADER_ID, bundle, mGetCurrentCallbacks);
            }
        }
    }

    private void onOpenApplication() {
        EpgCurrentProgramsManager.getInstance().start();
        CurrentTrendingProgramsManager.getInstance().start();
        VideoSessionsManager.getInstance().start();
        BoxManager.getInstance().start();
        // CommandsManager runs only when the box is out of home at the moment the app opens.
        if (BoxHelper.isOutOfHome()) {
            CommandsManager.getInstance().start();
            sCommandsManagerStarted = true;
        }
    }

    private void onCloseApplication() {
        EpgCurrentProgramsManager.getInstance().stop();
        CurrentTrendingProgramsManager.getInstance().stop();
        VideoSessionsManager.getInstance().stop();
        BoxManager.getInstance().stop();
        // Stopped if it was started at open, whatever the home state is now.
        if (sCommandsManagerStarted) {
            CommandsManager.getInstance().stop();
            sCommandsManagerStarted = false;
        }
    }

    /**
     * Each reminder event received while started opens the player on live TV for that event's
     * program.
     */
    @Subscribe
    public void onMessageEvent(ReminderProgramEvent event) {
        DebugLog.i("ReminderReceiver onMessageEvent event received to display program " + event.program);
        startActivity(VideoPlayerActivity.makeIntent(this, ProgramType.LIVE, event.program));
    }

    private BroadcastReceiver mNetworkChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first delivery after registering is the sticky current state, not a change, so
            // it is skipped and the flag cleared.
            if (!ignoreFirstNotification) {
                // Logs each extra of the connectivity intent, or notes that there are none.
                Bundle b = intent.getExtras();
                if (b != null) {
                    for (String key : b.keySet()) {
                        Log.v("StatusTransition", "key [" + key + "]: " + b.get(key));
                    }
                } else {
                    Log.v("StatusTransition", "no extras");
                }
                Log.d("StatusTransition","receivet network change notif, launching service");
                // Starts the connectivity service and flags a restart; the app restarts on the
                // next onResume of a BaseActivity.
                Intent i = new Intent(context, ConnectivityChangedIntentService.class);
                context.startService(i);
                RestartManager.INSTANCE.setNeedRestart(true);
            } else {
                Log.d("StatusTransition","ignoring first notif");
                ignoreFirstNotification = false;
            }
        }

    };
    private boolean ignoreFirstNotification = true;

    private BroadcastReceiver mShowReminderPopUpBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The program sits inside a nested bundle; a missing bundle or program returns before
            // anything is shown or stored.
            Bundle bundle = intent.getParcelableExtra("ARG_PROGRAM_BUNDLE");
            if (bundle == null) {
                return;
            }
            Program program = bundle.getParcelable("ARG_PROGRAM");
            if (program == null) {
                return;
            }
            DebugLog.d("mShowReminderPopUpBroadcastReceiver " + program);
            Program mLasReminder = ReminderAlarmsManager.getInstance().getmLasReminder();
            // The dialog opens only when this program differs from the last reminder and the box
            // is in home, so the same program broadcast twice shows a single dialog.
            if (!(mLasReminder != null && mLasReminder.equals(program)) && BoxHelper.isInHome()) {
                mReminderDialog = PicturedInformationDialogFragment.newInstance(getString(R.string.reminder_dialog_title),
                        getString(R.string.reminder_dialog_body),
                        getString(R.string.reminder_dialog_positive_action),
                        getString(R.string.reminder_dialog_negative_action),
                        program);
                // The fragment tag carries the program id.
                mReminderDialog.show(getSupportFragmentManager(), "dialog" + program.getId());

            }
            // Stored as the last reminder even when no dialog was shown, so a repeat of this
            // program is not shown later.
            ReminderAlarmsManager.getInstance().setLasReminder(program);
        }
    };

    private BroadcastReceiver mOnTimersConfigChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A change in the box timer configuration refreshes timers and reminders.
            UpdateManager.getInstance().updateTimersAndReminders();
        }
    };

    private BroadcastReceiver mOnAppRestartBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            restartApp(context);
        }
    };

    private void restartApp(Context context) {
        // The flag is cleared first so the relaunched activity's onResume does not restart again.
        RestartManager.INSTANCE.setNeedRestart(false);
        // Uses the package's launch intent; FLAG_ACTIVITY_CLEAR_TOP brings that activity up with
        // those above it cleared, and finish() closes this one.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }

    private BroadcastReceiver mOnCommandsUpdatedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each commands update refetches commands with a fresh loader.
            getSupportLoaderManager().restartLoader(GET_COMMANDS_LOADER_ID, null, mGetCommandsLoaderCallback);
        }
    };

    private LoaderManager.LoaderCallbacks<List<PlatformCommand>> mGetCommandsLoaderCallback
            = new LoaderManager.LoaderCallbacks<List<PlatformCommand>>() {

        @Override
        public Loader<List<PlatformCommand>> onCreateLoader(int id, Bundle args) {
            // Asks for commands from all devices since now minus two days; at a current time T ms,
            // since is T − 172,800,000.
            GetCommandsRequest request = new GetCommandsRequest()
                    .setFromAllDevices(true)
                    .setEETVTemplate()
                    .setSince(new Date(System.currentTimeMillis() - TWO_DAYS));
            return new GetCommandsLoader(getApplicationContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<List<PlatformCommand>> loader, List<PlatformCommand> commands) {
            // A null or empty result sends nothing; only a non-empty list announces that commands
            // were retrieved.
            if (commands != null && !commands.isEmpty()) {
                BroadcastHelper.sendCommandsRetrieved(BaseActivity.this);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlatformCommand>> loader) {
        }
    };


    private LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mGetCurrentCallbacks
            = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {

        // Set from the bundle in onCreateLoader and read in onLoadFinished; one callbacks object
        // is shared, so each new fetch overwrites them.
        private ProgramType mProgramType;
        private Recording mRecording;

        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            mProgramType = args.getParcelable(ARG_PROGRAM_TYPE);
            mRecording = args.getParcelable(ARG_RECORDING);
            return new RefreshCurrentContentInfoLoader(BaseActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content data) {
            // Outside the player a new player is opened; inside it the current player swaps
            // content and uses the recording's own last-use position rather than the loaded data.
            if (!(BaseActivity.this instanceof VideoPlayerActivity)) {
                // Without a box position playback starts at 0; otherwise the offset is position
                // minus start, so a position of 1500 with a start of 1200 gives 300.
                if (data == null || data.getInfo() == null || data.getInfo().getPosition() == null) {
                    startActivity(VideoPlayerActivity.makeIntent(BaseActivity.this, mProgramType, mRecording, 0L));
                } else {
                    startActivity(VideoPlayerActivity.makeIntent(BaseActivity.this, mProgramType, mRecording, Long.valueOf(data.getInfo().getPosition()) - data.getInfo().getStart()));
                }
            } else {
                ((VideoPlayerActivity) BaseActivity.this).updateContent(mProgramType, null, mRecording, mRecording.getLastUsePosition());
            }
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
        }
    };




    private final LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mGetCurrentChannelOnSTBCallbacks
            = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {

        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            return new AutoRefreshCurrentContentInfoLoader(BaseActivity.this, 5000);
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content content) {
            // Announces that the box is playing video only when the loaded content has a channel.
            if (content != null && content.getChannel() != null) {
                BroadcastHelper.sendBoxPlayingVideo(BaseActivity.this);
            }
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {

        }
    };

    private BroadcastReceiver mRecordingsUpdatedOnFetchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fetchToDevice();
            LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(mRecordingsUpdatedOnFetchBroadcastReceiver);
        }
    };

}
