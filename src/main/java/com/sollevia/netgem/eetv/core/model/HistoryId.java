/*
 * Carries a history entry's id, start and end times and program CRID between Android components as
 * a Parcelable, with setters that return this for chaining. The Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them. CREATOR is the hook Android uses to
 * rebuild instances.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryId implements Parcelable {
    private String id;
    private long startTime;
    private long endTime;
    private String programCRID;

    public String getId() {
        return id;
    }


    public HistoryId setId(String id) {
        this.id = id;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public HistoryId setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public HistoryId setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getProgramCRID() {
        return programCRID;
    }

    public HistoryId setProgramCRID(String programCRID) {
        this.programCRID = programCRID;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, start, end, CRID) must match the read order in the Parcel
        // constructor; reordering either side alone shifts every later field.
        dest.writeString(this.id);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.programCRID);
    }

    public HistoryId() {
    }

    protected HistoryId(Parcel in) {
        this.id = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.programCRID = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling, so it must stay public
     * static final.
     */
    public static final Parcelable.Creator<HistoryId> CREATOR = new Parcelable.Creator<HistoryId>() {
        @Override
        public HistoryId createFromParcel(Parcel source) {
            return new HistoryId(source);
        }

        @Override
        public HistoryId[] newArray(int size) {
            return new HistoryId[size];
        }
    };
}
