/*
 * Holds one instance's start and end dates, move, skip flag and props, with chaining setters, and
 * parcels them for passing between Android components. Dates travel as epoch milliseconds, with -1
 * standing for null, and the skip flag travels as a single byte. The nested Move and Props are
 * written as parcelables and read back with their own class loaders.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Instance implements Parcelable {
    private Date mStartTime;
    private Move mMove;
    private Date mEndTime;
    private boolean mSkip;
    private Props mProps;

    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * Converts epoch milliseconds to whole seconds by integer division, so 1500 ms gives 1. It
     * throws NullPointerException if no start time is set, and the same holds for the end time
     * below.
     */
    public long getStartTimeInSeconds() {
        return mStartTime.getTime() / 1000;
    }

    public Instance setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public Move getMove() {
        return mMove;
    }

    public Instance setMove(Move move) {
        mMove = move;
        return this;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public long getEndTimeInSeconds() {
        return mEndTime.getTime() / 1000;
    }

    public Instance setEndTime(Date endTime) {
        mEndTime = endTime;
        return this;
    }

    public boolean isSkip() {
        return mSkip;
    }

    public Instance setSkip(boolean skip) {
        mSkip = skip;
        return this;
    }

    public Props getProps() {
        return mProps;
    }

    public Instance setProps(Props props) {
        mProps = props;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as -1, so a real date exactly 1 ms before the epoch would read
        // back as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeParcelable(this.mMove, flags);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeByte(this.mSkip ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mProps, flags);
    }

    public Instance() {
    }

    /**
     * Reads in the same order that writeToParcel writes: start, move, end, skip, props. Any change
     * to one side must be mirrored in the other.
     */
    protected Instance(Parcel in) {
        long tmpMStartTime = in.readLong();
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        this.mMove = in.readParcelable(Move.class.getClassLoader());
        long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mSkip = in.readByte() != 0;
        this.mProps = in.readParcelable(Props.class.getClassLoader());
    }

    public static final Parcelable.Creator<Instance> CREATOR = new Parcelable.Creator<Instance>() {
        @Override
        public Instance createFromParcel(Parcel source) {
            return new Instance(source);
        }

        @Override
        public Instance[] newArray(int size) {
            return new Instance[size];
        }
    };
}
