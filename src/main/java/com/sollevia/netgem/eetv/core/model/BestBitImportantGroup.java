/*
 * Adds a start and end time to the parent group and carries both through a Parcel after the
 * parent's own fields.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;

/**
 * A run of important minutes together with its time range.
 */
public class BestBitImportantGroup extends BestBitGroup {

    private long mStartTime;
    private long mEndTime;

    public BestBitImportantGroup() {
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, and the Parcel constructor calls super(in) before reading the
        // two longs. Any field added here must be written and read at the same position on both
        // sides.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
    }

    protected BestBitImportantGroup(Parcel in) {
        super(in);
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
    }

    public static final Creator<BestBitImportantGroup> CREATOR = new Creator<BestBitImportantGroup>() {
        @Override
        public BestBitImportantGroup createFromParcel(Parcel source) {
            return new BestBitImportantGroup(source);
        }

        @Override
        public BestBitImportantGroup[] newArray(int size) {
            return new BestBitImportantGroup[size];
        }
    };
}
