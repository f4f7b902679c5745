/*
 * Holds the start and end of a moved instance as epoch milliseconds and parcels them as two longs,
 * start first. The Parcel constructor reads them back in that order. Only the start has a getter.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Start and end of an instance moved in time, as epoch milliseconds.
 */
public class Move implements Parcelable {

    private long mStart;
    private long mEnd;

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mStart);
        dest.writeLong(this.mEnd);
    }

    public Move() {
    }

    /**
     * Both values are plain longs, so reading end before start would swap them without any error.
     * The order must match writeToParcel.
     */
    protected Move(Parcel in) {
        this.mStart = in.readLong();
        this.mEnd = in.readLong();
    }

    public static final Parcelable.Creator<Move> CREATOR = new Parcelable.Creator<Move>() {
        @Override
        public Move createFromParcel(Parcel source) {
            return new Move(source);
        }

        @Override
        public Move[] newArray(int size) {
            return new Move[size];
        }
    };
}
