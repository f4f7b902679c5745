/*
 * Holds one programme of a timeline together with its start date, and can be passed between
 * components as a Parcelable. writeToParcel writes the start time as epoch milliseconds and then
 * the program, and the Parcel constructor reads them back in that same order. CREATOR is what
 * Android calls to rebuild instances from a parcel.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One programme of a video session timeline and the time it starts.
 */
public class TimeLine implements Parcelable {

    private Date mStartTime;
    private Program mProgram;

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Program getProgram() {
        return mProgram;
    }

    public void setProgram(Program program) {
        mProgram = program;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as -1 and read back as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeParcelable(this.mProgram, flags);
    }

    public TimeLine() {
    }

    protected TimeLine(Parcel in) {
        long tmpStartTime = in.readLong();
        // The -1 marker maps back to null; any other value, including 0 (the epoch itself),
        // becomes a Date.
        this.mStartTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        // Program's class loader is given so the nested parcelable can be found when it is
        // unmarshalled.
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild TimeLine objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<TimeLine> CREATOR = new Parcelable.Creator<TimeLine>() {
        @Override
        public TimeLine createFromParcel(Parcel source) {
            return new TimeLine(source);
        }

        @Override
        public TimeLine[] newArray(int size) {
            return new TimeLine[size];
        }
    };
}
