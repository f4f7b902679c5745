/*
 * Sends in-app notifications through LocalBroadcastManager, so only receivers registered in the
 * same app process get them. Each send method builds an Intent whose action is one of the
 * constants below and may attach one extra under a matching EXTRA_ key. Two static timestamps are
 * shared by every caller of the recording and timer methods and throttle those two notifications
 * to one per ten seconds.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHelper {

    /**
     * Action strings that receivers register for. A sender and a receiver meet only when both use
     * the same constant, so renaming a value breaks every matching receiver.
     */
    public static final String LOCAL_BROADCAST_COMMANDS_RETRIEVED = "LOCAL_BROADCAST_COMMANDS_RETRIEVED";
    public static final String BROADCAST_APP_RESTART = "BROADCAST_APP_RESTART";
    public static final String BROADCAST_BOX_CONNECTIVITY_CHANGED = "BROADCAST_BOX_CONNECTIVITY_CHANGED";
    public static final String BROADCAST_COMMANDS_UPDATED = "BROADCAST_COMMANDS_UPDATED";
    public static final String BROADCAST_BOX_PLAYING_VIDEO = "BROADCAST_BOX_PLAYING_VIDEO";
    public static final String BROADCAST_BOX_DEBUGGING = "BROADCAST_BOX_DEBUGGING";
    public static final String BROADCAST_BOX_CURRENT_CONTENT = "BROADCAST_BOX_CURRENT_CONTENT";
    public static final String BROADCAST_BOX_PVR_AVAILABLE = "BROADCAST_BOX_PVR_AVAILABLE";
    public static final String BROADCAST_BOX_CATCHUP_AVAILABLE = "BROADCAST_BOX_CATCHUP_AVAILABLE";
    public static final String BROADCAST_BOX_PVR_ENABLED = "BROADCAST_BOX_PVR_ENABLED";
    public static final String BROADCAST_BOX_CATCHUP_ENABLED = "BROADCAST_BOX_CATCHUP_ENABLED";
    public static final String BROADCAST_BOX_CONFIG_CHANGE = "BROADCAST_BOX_CONFIG_CHANGE";
    public static final String BROADCAST_BOX_TIMER_CONFIG_CHANGE = "BROADCAST_BOX_TIMER_CONFIG_CHANGE";
    public static final String BROADCAST_EVENTS_DELETE_RECORDING = "BROADCAST_EVENTS_DELETE_RECORDING";
    public static final String BROADCAST_EVENTS_UPDATED_RECORDING = "BROADCAST_EVENTS_UPDATED_RECORDING";
    public static final String BROADCAST_BOX_DEVICE_UNPAIRED = "BROADCAST_BOX_DEVICE_UNPAIRED";
    public static final String BROADCAST_EVENTS_SUBS_COMPLETE = "BROADCAST_EVENTS_SUBS_COMPLETE";
    /**
     * Extra keys. Receivers read the payload with these names, and the value type must match what
     * the sender puts in: boolean for the connectivity, PVR and catchup flags, and String for the
     * debugging message and timer config id.
     */
    public static final String EXTRA_BOX_SHOULD_REQUEST_IN_OVERRIDE = "EXTRA_BOX_SHOULD_REQUEST_IN_OVERRIDE";
    public static final String EXTRA_DEBUGGING_MSG = "EXTRA_DEBUGGING_MSG";
    public static final String EXTRA_BOX_PVR_AVAILABLE_VALUE = "EXTRA_BOX_PVR_AVAILABLE_VALUE";
    public static final String EXTRA_BOX_CATCHUP_AVAILABLE_VALUE = "EXTRA_BOX_CATCHUP_AVAILABLE_VALUE";
    public static final String EXTRA_BOX_PVR_ENABLED_VALUE = "EXTRA_BOX_PVR_ENABLED_VALUE";
    public static final String EXTRA_BOX_CATCHUP_ENABLED_VALUE = "EXTRA_BOX_CATCHUP_ENABLED_VALUE";
    public static final String EXTRA_BOX_TIMER_CONFIG_CHANGE_VALUE = "EXTRA_BOX_TIMER_CONFIG_CHANGE_VALUE";

    public static final String LOCAL_BROADCAST_LIVE_PROGRAMS_UPDATED = "LOCAL_BROADCAST_LIVE_PROGRAMS_UPDATED";
    public static final String LOCAL_BROADCAST_NO_CHANNELS_SCANNED = "LOCAL_BROADCAST_NO_CHANNELS_SCANNED";

    public static final String BROADCAST_REMINDERS_UPDATED = "BROADCAST_REMINDERS_UPDATED";
    public static final String BROADCAST_PENDING_TIMERS_UPDATED = "BROADCAST_PENDING_TIMERS_UPDATED";
    public static final String BROADCAST_TIMERS_UPDATED = "BROADCAST_TIMERS_UPDATED";


    /**
     * Minimum time, in milliseconds, between two unforced recording-updated or timers-updated
     * broadcasts.
     */
    private static final int ANTI_SPAM_DELAY = 10000; //milliseconds
    /**
     * Time of the last recordings broadcast that was actually sent. It starts at 0, so the first
     * call always passes the throttle check.
     */
    private static long mLastRecordingsRefresh;
    /**
     * Time of the last timers broadcast that was actually sent. It is tracked apart from the
     * recordings time, so one notification never throttles the other.
     */
    private static long mLastTimersRefresh;


    /**
     * The boolean is stored under EXTRA_BOX_SHOULD_REQUEST_IN_OVERRIDE. A receiver that calls
     * getBooleanExtra gets its own default only if the extra is absent, and this method always
     * sets it.
     */
    public static void sendBoxConnectivityChanged(Context ctx, boolean requestInHomeOverride) {
        Intent intent = new Intent(BROADCAST_BOX_CONNECTIVITY_CHANGED);
        intent.putExtra(EXTRA_BOX_SHOULD_REQUEST_IN_OVERRIDE, requestInHomeOverride);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendCommandsUpdated(Context ctx) {
        Intent intent = new Intent(BROADCAST_COMMANDS_UPDATED);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendAppRestart(Context ctx) {
        Intent intent = new Intent(BROADCAST_APP_RESTART);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxPlayingVideo(Context ctx) {
        Intent intent = new Intent(BROADCAST_BOX_PLAYING_VIDEO);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxDebugMessage(Context ctx, String value) {
        Intent intent = new Intent(BROADCAST_BOX_DEBUGGING);
        intent.putExtra(EXTRA_DEBUGGING_MSG, value);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendEventsSubsComplete(Context ctx) {
        Intent intent = new Intent(BROADCAST_EVENTS_SUBS_COMPLETE);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendDeviceUnpaired(Context ctx) {
        Intent intent = new Intent(BROADCAST_BOX_DEVICE_UNPAIRED);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxPvrAvailable(Context ctx, boolean value) {
        Intent intent = new Intent(BROADCAST_BOX_PVR_AVAILABLE);
        intent.putExtra(EXTRA_BOX_PVR_AVAILABLE_VALUE, value);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxCatchupAvailable(Context ctx, boolean value) {
        Intent intent = new Intent(BROADCAST_BOX_CATCHUP_AVAILABLE);
        intent.putExtra(EXTRA_BOX_CATCHUP_AVAILABLE_VALUE, value);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxPvrEnabled(Context ctx, boolean value) {
        Intent intent = new Intent(BROADCAST_BOX_PVR_ENABLED);
        intent.putExtra(EXTRA_BOX_PVR_ENABLED_VALUE, value);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxCatchupEnabled(Context ctx, boolean value) {
        Intent intent = new Intent(BROADCAST_BOX_CATCHUP_ENABLED);
        intent.putExtra(EXTRA_BOX_CATCHUP_ENABLED_VALUE, value);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * The id is carried as a String extra. A null id is put in as is, so the receiver gets null
     * back.
     */
    public static void sendBoxTimerConfigChange(Context ctx, String id) {
        Intent intent = new Intent(BROADCAST_BOX_TIMER_CONFIG_CHANGE);
        intent.putExtra(EXTRA_BOX_TIMER_CONFIG_CHANGE_VALUE, id);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxConfigChanged(Context ctx) {
        Intent intent = new Intent(BROADCAST_BOX_CONFIG_CHANGE);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBoxRecordingRemoved(Context context) {
        Intent intent = new Intent(BROADCAST_EVENTS_DELETE_RECORDING);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Drops the broadcast when the last one sent was within ANTI_SPAM_DELAY, unless force is true.
     * For example, if the last send was at 1,000,000 ms, a call at 1,005,000 is dropped because it
     * is not greater than 1,010,000. A call at 1,010,001 is sent.
     */
    public static void sendBoxRecordingUpdated(Context context, boolean force) {
        long now = System.currentTimeMillis();
        // The comparison is strict, so a call exactly 10000 ms after the last send is still
        // dropped.
        if (now > (mLastRecordingsRefresh + ANTI_SPAM_DELAY) || force) {
            Intent intent = new Intent(BROADCAST_EVENTS_UPDATED_RECORDING);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The timestamp is updated only when a broadcast is sent, forced ones included. So a
            // forced send also starts a new ten-second quiet window for unforced calls.
            mLastRecordingsRefresh = now;
        }
    }

    /**
     * Same throttle as sendBoxRecordingUpdated, but it keeps its own timestamp. Dropped calls are
     * not queued or sent later.
     */
    public static void sendTimersUpdated(Context context, boolean force) {
        long now = System.currentTimeMillis();
        if (now > (mLastTimersRefresh + ANTI_SPAM_DELAY) || force) {
            Intent intent = new Intent(BROADCAST_TIMERS_UPDATED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            mLastTimersRefresh = now;
        }
    }

    public static void sendRemindersUpdated(Context context) {
        Intent intent = new Intent(BROADCAST_REMINDERS_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendCommandsRetrieved(Context context) {
        Intent intent = new Intent(LOCAL_BROADCAST_COMMANDS_RETRIEVED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLiveProgramsUpdated(Context context) {
        Intent intent = new Intent(LOCAL_BROADCAST_LIVE_PROGRAMS_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNoChannelsScanned(Context context) {
        Intent intent = new Intent(LOCAL_BROADCAST_NO_CHANNELS_SCANNED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendPendingTimersUpdated(Context context) {
        Intent intent = new Intent(BROADCAST_PENDING_TIMERS_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
