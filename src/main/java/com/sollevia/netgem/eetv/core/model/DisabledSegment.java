/*
 * Holds a start and an end Date for a segment and can travel in a Parcel. Each date is written as
 * epoch milliseconds, with -1 standing for null.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DisabledSegment implements Parcelable {

    public static final Creator<DisabledSegment> CREATOR = new Creator<DisabledSegment>() {
        @Override
        public DisabledSegment createFromParcel(Parcel source) {
            return new DisabledSegment(source);
        }

        @Override
        public DisabledSegment[] newArray(int size) {
            return new DisabledSegment[size];
        }
    };
    private Date mStart;
    private Date mEnd;

    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        mStart = start;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    /**
     * Returns nextStart minus the segment end in milliseconds; for example, nextStart 10000 and
     * end 4000 give 6000. A negative result means nextStart is before the end. mEnd must be set,
     * otherwise the call throws NullPointerException.
     */
    public long getDisabledPositionFromProgramStart(long nextStart) {
        return nextStart - mEnd.getTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.mStart != null ? this.mStart.getTime() : -1);
        dest.writeLong(this.mEnd != null ? this.mEnd.getTime() : -1);
    }

    public DisabledSegment() {
    }

    /**
     * Reads start and then end, matching the write order, and maps -1 back to null.
     */
    protected DisabledSegment(Parcel in) {

        long tmpMStart = in.readLong();
        this.mStart = tmpMStart == -1 ? null : new Date(tmpMStart);
        long tmpMEnd = in.readLong();
        this.mEnd = tmpMEnd == -1 ? null : new Date(tmpMEnd);
    }

}
