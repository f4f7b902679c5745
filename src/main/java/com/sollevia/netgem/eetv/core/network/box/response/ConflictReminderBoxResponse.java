package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictReminder;

import java.util.Date;

/**
 * One reminder in a conflict result as read from the box. toConflictReminder copies its fields
 * into a new ConflictReminder, with reminderName stored as the model's name.
 */
public class ConflictReminderBoxResponse {

    private int id;
    private String reminderName;
    private long startTime;
    private long endTime;
    private String channelId;
    private String state;
    private String deviceName;
    private String channelName;
    /**
     * Here channelZap is a long, while ConflictRecordingBoxResponse uses an int for the same key.
     */
    private long channelZap;

    public ConflictReminderBoxResponse() {
    }

    public ConflictReminder toConflictReminder() {
        ConflictReminder conflictReminder = new ConflictReminder();
        conflictReminder.setId(id);
        conflictReminder.setName(reminderName);
        // Epoch-millisecond longs become Date objects, so an unset value of 0 turns into the epoch
        // instant.
        conflictReminder.setStartTime(new Date(startTime));
        conflictReminder.setEndTime(new Date(endTime));
        conflictReminder.setState(state);
        conflictReminder.setChannelId(channelId);
        conflictReminder.setDeviceName(deviceName);
        conflictReminder.setChannelName(channelName);
        conflictReminder.setChannelZap(channelZap);

        return conflictReminder;
    }
}
