/*
 * Models one timer in a recording conflict: times, channel, device, name, series and download
 * flags, and npvr ids. It passes the timer as a Parcelable. Dates are flattened to epoch
 * milliseconds, with -1 marking a null date, and rebuilt as Date objects when read. Only the two
 * npvr setters return this for chaining; the other setters return nothing. The order used by
 * writeToParcel, which puts channelZap last, is exactly the order the Parcel constructor reads.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Models a conflict timer
 */
public class ConflictRecording implements Parcelable {
    private int id;
    private Date startTime;
    private Date endTime;
    private String channelId;
    private String deviceName;
    private String channelName;
    private String timerName;
    private boolean isDownloadToGo;
    private boolean isSeries;
    private int channelZap;
    private int npvrId;
    private int npvrSeriesId;

    /**
     * Sets only the timer name; every other field keeps its default of null, 0 or false.
     */
    public ConflictRecording(final String name) {
        timerName = name;
    }

    public ConflictRecording() {}

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so changing that object later also
     * changes this recording's start time.
     */
    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(final String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(final String channelName) {
        this.channelName = channelName;
    }

    public String getTimerName() {
        return timerName;
    }

    public void setTimerName(final String timerName) {
        this.timerName = timerName;
    }

    public boolean isDownloadToGo() {
        return isDownloadToGo;
    }

    public void setDownloadToGo(final boolean isDownloadToGo) {
        this.isDownloadToGo = isDownloadToGo;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public void setSeries(final boolean isSeries) {
        this.isSeries = isSeries;
    }

    public int getChannelZap() {
        return channelZap;
    }

    public void setChannelZap(final int channelZap) {
        this.channelZap = channelZap;
    }

    public int getNpvrId() {
        return npvrId;
    }

    public ConflictRecording setNpvrId(final int npvrId) {
        this.npvrId = npvrId;
        return this;
    }

    public int getNpvrSeriesId() {
        return npvrSeriesId;
    }

    public ConflictRecording setNpvrSeriesId(final int npvrSeriesId) {
        this.npvrSeriesId = npvrSeriesId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null start time is written as -1. A Date whose time is exactly -1 ms also writes -1,
        // so it too reads back as null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
        dest.writeString(this.channelId);
        dest.writeString(this.deviceName);
        dest.writeString(this.channelName);
        dest.writeString(this.timerName);
        dest.writeByte(this.isDownloadToGo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSeries ? (byte) 1 : (byte) 0);
        // The npvr ids come before channelZap here even though channelZap is declared earlier. The
        // constructor follows this write order, not the declaration order.
        dest.writeInt(this.npvrId);
        dest.writeInt(this.npvrSeriesId);
        dest.writeInt(this.channelZap);
    }

    protected ConflictRecording(Parcel in) {
        this.id = in.readInt();
        long tmpStartTime = in.readLong();
        // Only the -1 marker becomes null; any other value, including 0, becomes a new Date.
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        this.channelId = in.readString();
        this.deviceName = in.readString();
        this.channelName = in.readString();
        this.timerName = in.readString();
        this.isDownloadToGo = in.readByte() != 0;
        this.isSeries = in.readByte() != 0;
        this.npvrId = in.readInt();
        this.npvrSeriesId = in.readInt();
        this.channelZap = in.readInt();
    }

    public static final Creator<ConflictRecording> CREATOR = new Creator<ConflictRecording>() {
        @Override
        public ConflictRecording createFromParcel(Parcel source) {
            return new ConflictRecording(source);
        }

        @Override
        public ConflictRecording[] newArray(int size) {
            return new ConflictRecording[size];
        }
    };
}
