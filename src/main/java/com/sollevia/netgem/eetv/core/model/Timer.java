/*
 * Holds a recording timer: its id and series timer id, a series id, start and end times, state,
 * type and status strings, and a TimerConfig. Most setters return this so calls can be chained,
 * but setSeriesId returns void. Parcelling writes the fields in a fixed order, with null dates
 * encoded as -1, and the Parcel constructor reads them back in that same order.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Timer implements Parcelable {
    private String mId;
    private String mSeriesTimerId;
    private String mSeriesId;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * State, type and status are kept as raw strings, unlike Recording's enums, so any value
     * survives a parcel round trip unchanged.
     */
    private String mState;
    private String mType;
    private String mStatusType;
    private TimerConfig mConfig;

    public String getId() {
        return mId;
    }

    /**
     * Returns this, allowing calls such as new Timer().setId(id).setState(state).
     */
    public Timer setId(String id) {
        mId = id;
        return this;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Timer setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public Timer setEndTime(Date endTime) {
        mEndTime = endTime;
        return this;
    }

    public String getState() {
        return mState;
    }

    public Timer setState(String state) {
        mState = state;
        return this;
    }

    public String getType() {
        return mType;
    }

    public Timer setType(String type) {
        mType = type;
        return this;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public Timer setStatusType(String statusType) {
        mStatusType = statusType;
        return this;
    }

    public TimerConfig getConfig() {
        return mConfig;
    }

    public Timer setConfig(TimerConfig config) {
        mConfig = config;
        return this;
    }

    public String getSeriesTimerId() {
        return mSeriesTimerId;
    }

    public Timer setSeriesTimerId(String seriesTimerId) {
        mSeriesTimerId = seriesTimerId;
        return this;
    }

    public Timer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mSeriesTimerId);
        // The series id goes through its getter here and through setSeriesId in the constructor,
        // at the same position in the sequence.
        dest.writeString(getSeriesId());
        // A null date is written as -1 and restored as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeString(this.mState);
        dest.writeString(this.mType);
        dest.writeString(this.mStatusType);
        // TimerConfig parcels itself; the constructor reads it back with TimerConfig's class
        // loader.
        dest.writeParcelable(this.mConfig, flags);
    }

    /**
     * Each read mirrors one write in writeToParcel, in the same order.
     */
    protected Timer(Parcel in) {
        this.mId = in.readString();
        this.mSeriesTimerId = in.readString();
        setSeriesId(in.readString());
        long tmpMStartTime = in.readLong();
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mState = in.readString();
        this.mType = in.readString();
        this.mStatusType = in.readString();
        this.mConfig = in.readParcelable(TimerConfig.class.getClassLoader());
    }

    public static final Creator<Timer> CREATOR = new Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel source) {
            return new Timer(source);
        }

        @Override
        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };

    public String getSeriesId() {
        return mSeriesId;
    }

    /**
     * Returns void, so unlike the other setters it cannot be used in a chain.
     */
    public void setSeriesId(String mSeriesId) {
        this.mSeriesId = mSeriesId;
    }
}
