/*
 * Carries one recording timer's details (id, start and end times, channel, name, series and
 * download flags, device) as a mutable value that can be passed between Android components through
 * a Parcel. Setters return the same instance, so fields can be filled in one chained expression.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle the fields in the
 * same order, because a Parcel is read back by position and carries no field names.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ConflictTimer implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays when
     * unparcelling lists of timers.
     */
    public static final Creator<ConflictTimer> CREATOR = new Creator<ConflictTimer>() {
        @Override
        public ConflictTimer createFromParcel(Parcel source) {
            return new ConflictTimer(source);
        }

        @Override
        public ConflictTimer[] newArray(int size) {
            return new ConflictTimer[size];
        }
    };

    private String id;
    private Date startTime;
    private Date endTime;
    private String channelId;
    private String channelName;
    private boolean isSeries;
    private String timerName;
    private boolean isDownloadToGo;
    private String deviceName;
    private String channelZap;

    public String getId() {
        return id;
    }

    public ConflictTimer setId(String id) {
        this.id = id;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public ConflictTimer setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public ConflictTimer setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public ConflictTimer setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public ConflictTimer setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public ConflictTimer setSeries(boolean series) {
        isSeries = series;
        return this;
    }

    public String getTimerName() {
        return timerName;
    }

    public ConflictTimer setTimerName(String timerName) {
        this.timerName = timerName;
        return this;
    }

    public boolean isDownloadToGo() {
        return isDownloadToGo;
    }

    public ConflictTimer setDownloadToGo(boolean downloadToGo) {
        isDownloadToGo = downloadToGo;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ConflictTimer setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getChannelZap() {
        return channelZap;
    }

    public ConflictTimer setChannelZap(String channelZap) {
        this.channelZap = channelZap;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // A null date is written as the sentinel -1 because writeLong cannot carry null. The
        // reading constructor turns -1 back into null, so a Date whose time is exactly -1 ms also
        // comes back as null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSeries ? (byte) 1 : (byte) 0);
        dest.writeString(this.timerName);
        // Uses the same encoding as isSeries with the condition inverted: false gives 0 and true
        // gives 1.
        dest.writeByte(!this.isDownloadToGo ? (byte) 0 : (byte) 1);
        dest.writeString(this.deviceName);
        dest.writeString(this.channelZap);
    }

    public ConflictTimer() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so adding or reordering a
     * field means changing both methods together.
     */
    protected ConflictTimer(Parcel in) {
        this.id = in.readString();
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.isSeries = in.readByte() != 0;
        this.timerName = in.readString();
        this.isDownloadToGo = in.readByte() != 0;
        this.deviceName = in.readString();
        this.channelZap = in.readString();
    }
}
