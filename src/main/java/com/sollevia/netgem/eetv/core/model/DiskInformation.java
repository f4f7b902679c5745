/*
 * Holds disk usage figures (a percentage, used and total space, and an integer warning level) with
 * chaining setters and Parcel support. The percentage is stored as given and is never recomputed
 * from used and total space, so whoever fills the object keeps the three consistent.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiskInformation implements Parcelable {
    public static final Creator<DiskInformation> CREATOR = new Creator<DiskInformation>() {
        @Override
        public DiskInformation createFromParcel(Parcel source) {
            return new DiskInformation(source);
        }

        @Override
        public DiskInformation[] newArray(int size) {
            return new DiskInformation[size];
        }
    };
    private float mPercent;
    private long mUsedSpace;
    private long mTotalSpace;
    private int mWarningLevel;

    public float getPercent() {
        return mPercent;
    }

    public DiskInformation setPercent(float percent) {
        mPercent = percent;
        return this;
    }

    public long getUsedSpace() {
        return mUsedSpace;
    }

    public DiskInformation setUsedSpace(long usedSpace) {
        mUsedSpace = usedSpace;
        return this;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public DiskInformation setTotalSpace(long totalSpace) {
        mTotalSpace = totalSpace;
        return this;
    }

    public int getWarningLevel() {
        return mWarningLevel;
    }

    public DiskInformation setWarningLevel(int warningLevel) {
        mWarningLevel = warningLevel;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here (float, long, long, int) must match the Parcel constructor, which
        // reads by position.
        dest.writeFloat(this.mPercent);
        dest.writeLong(this.mUsedSpace);
        dest.writeLong(this.mTotalSpace);
        dest.writeInt(this.mWarningLevel);
    }

    public DiskInformation() {
    }

    /**
     * Restores the four values in write order; any change in the write sequence would misalign
     * every read that follows it.
     */
    protected DiskInformation(Parcel in) {
        this.mPercent = in.readFloat();
        this.mUsedSpace = in.readLong();
        this.mTotalSpace = in.readLong();
        this.mWarningLevel = in.readInt();
    }
}
