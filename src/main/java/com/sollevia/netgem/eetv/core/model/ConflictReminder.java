/*
 * Holds a conflicting reminder's id, name, time span, state and channel data, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * nine fields in the same order, and Android rebuilds the object through CREATOR. Changing the
 * order on one side without the other shifts every later field.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A reminder the box reports as conflicting with a new one.
 */
public class ConflictReminder implements Parcelable {

    private int mId;
    private String mName;
    private Date mStartTime;
    private Date mEndTime;
    private String mState;
    private String mChannelId;
    private String mDeviceName;
    private String mChannelName;
    private long mChannelZap;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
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

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public long getChannelZap() {
        return mChannelZap;
    }

    public void setChannelZap(long channelZap) {
        mChannelZap = channelZap;
    }

    /**
     * 0 means no special contents such as file descriptors; all fields here are numbers, strings
     * or dates.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null dates are written as -1 and read back as null.
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        // Because -1 marks a missing date, a real date exactly 1 ms before the epoch would also
        // come back as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeString(this.mState);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mChannelName);
        // The zap number is written last, so the constructor must read it last as a long.
        dest.writeLong(this.mChannelZap);
    }

    public ConflictReminder() {
    }

    protected ConflictReminder(Parcel in) {
        // The reader mirrors the writer step by step: an int, a string, two date longs, four
        // strings, then the zap long.
        this.mId = in.readInt();
        this.mName = in.readString();
        long tmpStartTime = in.readLong();
        this.mStartTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.mEndTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        this.mState = in.readString();
        this.mChannelId = in.readString();
        this.mDeviceName = in.readString();
        this.mChannelName = in.readString();
        this.mChannelZap = in.readLong();
    }

    public static final Parcelable.Creator<ConflictReminder> CREATOR = new Parcelable.Creator<ConflictReminder>() {
        @Override
        public ConflictReminder createFromParcel(Parcel source) {
            return new ConflictReminder(source);
        }

        @Override
        public ConflictReminder[] newArray(int size) {
            return new ConflictReminder[size];
        }
    };
}
