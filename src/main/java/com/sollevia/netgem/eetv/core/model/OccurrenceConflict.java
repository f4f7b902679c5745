/*
 * Holds one conflicting occurrence (name, time window, channel, state, series details and device
 * name) and lets Android pass it between components as a Parcelable. The setters return the same
 * instance, so a caller can fill it in one chained expression. writeToParcel and the Parcel
 * constructor must keep the same field order, because the Parcel stores values by position and not
 * by name.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class OccurrenceConflict implements Parcelable {

    private String mName;
    private Date mStartTime;
    private Date mEndTime;
    private String mChannelId;
    private String mState;
    private boolean mIsSeries;
    private String mSeasonName;
    private String mEpisodeNum;
    private String mDeviceName;

    public String getName() {
        return mName;
    }

    public OccurrenceConflict setName(String name) {
        mName = name;
        return this;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public OccurrenceConflict setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public OccurrenceConflict setEndTime(Date endTime) {
        mEndTime = endTime;
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public OccurrenceConflict setChannelId(String channelId) {
        mChannelId = channelId;
        return this;
    }

    public String getState() {
        return mState;
    }

    public OccurrenceConflict setState(String state) {
        mState = state;
        return this;
    }

    public boolean isSeries() {
        return mIsSeries;
    }

    public OccurrenceConflict setSeries(boolean series) {
        mIsSeries = series;
        return this;
    }

    public String getSeasonName() {
        return mSeasonName;
    }

    public OccurrenceConflict setSeasonName(String seasonName) {
        mSeasonName = seasonName;
        return this;
    }

    public String getEpisodeNum() {
        return mEpisodeNum;
    }

    public OccurrenceConflict setEpisodeNum(String episodeNum) {
        mEpisodeNum = episodeNum;
        return this;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public OccurrenceConflict setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        return this;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special-contents flag applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        // Dates are written as epoch milliseconds, with -1 standing for null. A start of new
        // Date(1000) is written as 1000 and rebuilt as new Date(1000), while a null start is
        // written as -1.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mState);
        // The flag takes a single byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.mIsSeries ? (byte) 1 : (byte) 0);
        dest.writeString(this.mSeasonName);
        dest.writeString(this.mEpisodeNum);
        dest.writeString(this.mDeviceName);
    }

    public OccurrenceConflict() {
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it, and swapping two reads would
     * shift every later value into the wrong field. A stored -1 restores null, so a Date at
     * exactly -1 ms also comes back as null.
     */
    protected OccurrenceConflict(Parcel in) {
        this.mName = in.readString();
        long tmpMStartTime = in.readLong();
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mChannelId = in.readString();
        this.mState = in.readString();
        this.mIsSeries = in.readByte() != 0;
        this.mSeasonName = in.readString();
        this.mEpisodeNum = in.readString();
        this.mDeviceName = in.readString();
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR to rebuild instances and to allocate
     * typed arrays of them.
     */
    public static final Creator<OccurrenceConflict> CREATOR = new Creator<OccurrenceConflict>() {
        @Override
        public OccurrenceConflict createFromParcel(Parcel source) {
            return new OccurrenceConflict(source);
        }

        @Override
        public OccurrenceConflict[] newArray(int size) {
            return new OccurrenceConflict[size];
        }
    };
}
