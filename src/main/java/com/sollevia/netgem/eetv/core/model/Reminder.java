/*
 * Plain holder for one box reminder: id, name, time span, state, channel id, snooze time and its
 * programme. Name, end time, state and channel id can only be set; the rest also have getters.
 * Unlike ConflictReminder it is not Parcelable and its id is a string. Dates and the programme are
 * kept as the references given.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.Date;

/**
 * A reminder set on the box for a programme.
 */
public class Reminder {

    private String mId;
    private String mName;
    private Date mStartTime;
    private Date mEndTime;
    private String mState;
    private String mChannelId;
    private Date mSnoozeTime;
    private Program mProgram;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public Date getSnoozeTime() {
        return mSnoozeTime;
    }

    public void setSnoozeTime(Date snoozeTime) {
        mSnoozeTime = snoozeTime;
    }

    public Program getProgram() {
        return mProgram;
    }

    public void setProgram(Program program) {
        mProgram = program;
    }
}
