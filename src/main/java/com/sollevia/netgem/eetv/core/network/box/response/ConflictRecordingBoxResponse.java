/*
 * One recording in a conflict result as read from the box. toConflictRecording copies its fields
 * into a new ConflictRecording and turns the start and end times into Date objects.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictRecording;

import java.util.Date;

public class ConflictRecordingBoxResponse {

    private int id;
    private long startTime;
    private long endTime;
    private String channelId;
    private String channelName;
    private String timerName;
    private boolean isDownloadToGo;
    private int channelZap;
    private String deviceName;
    private int npvrId;
    private int npvrSeriesId;
    private boolean isSeries;

    public ConflictRecordingBoxResponse() {
    }

    public ConflictRecording toConflictRecording() {
        ConflictRecording conflictRecording = new ConflictRecording();
        conflictRecording.setId(id);
        // java.util.Date reads the long as milliseconds since the epoch, so an unset time of 0
        // becomes the epoch instant and not null.
        conflictRecording.setStartTime(new Date(startTime));
        conflictRecording.setEndTime(new Date(endTime));
        conflictRecording.setChannelId(channelId);
        conflictRecording.setDeviceName(deviceName);
        conflictRecording.setChannelName(channelName);
        conflictRecording.setTimerName(timerName);
        conflictRecording.setDownloadToGo(isDownloadToGo);
        conflictRecording.setSeries(isSeries);
        conflictRecording.setNpvrId(npvrId);
        conflictRecording.setNpvrSeriesId(npvrSeriesId);
        conflictRecording.setChannelZap(channelZap);

        return conflictRecording;
    }
}
