package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictTimer;

import java.util.Date;

/**
 * A conflicting timer as read from the box, converted by toConflictTimer into a new ConflictTimer.
 * Its id here is a String, unlike the int ids of the recording and reminder responses.
 */
public class ConflictTimerBoxResponse {

    private String id;
    private long startTime;
    private long endTime;
    private String channelId;
    private String channelName;
    private String deviceName;
    private String timerName;
    private boolean isDownloadToGo;
    private boolean isSeries;

    public ConflictTimerBoxResponse() {
    }

    public ConflictTimer toConflictTimer() {
        ConflictTimer conflictTimer = new ConflictTimer();
        conflictTimer.setId(id);
        // Each long time is treated as epoch milliseconds by Date; a missing value of 0 yields the
        // epoch instant.
        conflictTimer.setStartTime(new Date(startTime));
        conflictTimer.setEndTime(new Date(endTime));
        conflictTimer.setChannelId(channelId);
        conflictTimer.setChannelName(channelName);
        conflictTimer.setSeries(isSeries);
        conflictTimer.setTimerName(timerName);
        conflictTimer.setDownloadToGo(isDownloadToGo);
        conflictTimer.setDeviceName(deviceName);

        return conflictTimer;
    }
}
