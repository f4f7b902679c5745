/*
 * Holds catch-up validity settings (real, displayed and applied validity, and a last-chance
 * threshold) plus a flag for removal before expiration, and passes them as a Parcelable. Setters
 * return this so the values can be set in one chained expression. Values are stored as float, but
 * every getter returns a truncated long.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CatchupInformation implements Parcelable {

    private boolean mIsRemovedBeforeExpiration;
    private float mRealValidity;
    private float mDisplayedValidity;
    private float mAppliedValidity;
    private float mLastChanceThreshold;

    public boolean isRemovedBeforeExpiration() {
        return mIsRemovedBeforeExpiration;
    }

    public CatchupInformation setRemovedBeforeExpiration(boolean removedBeforeExpiration) {
        mIsRemovedBeforeExpiration = removedBeforeExpiration;
        return this;
    }

    /**
     * The cast drops the fraction toward zero, so a stored 2.9f reads back as 2 and -1.5f as -1.
     * NaN becomes 0, and values beyond the long range clamp to its limits.
     */
    public long getRealValidity() {
        return (long) mRealValidity;
    }

    public CatchupInformation setRealValidity(float realValidity) {
        mRealValidity = realValidity;
        return this;
    }

    public long getDisplayedValidity() {
        return (long) mDisplayedValidity;
    }

    public CatchupInformation setDisplayedValidity(float displayedValidity) {
        mDisplayedValidity = displayedValidity;
        return this;
    }

    public long getAppliedValidity() {
        return (long) mAppliedValidity;
    }

    public CatchupInformation setAppliedValidity(float appliedValidity) {
        mAppliedValidity = appliedValidity;
        return this;
    }

    public long getLastChanceThreshold() {
        return (long) mLastChanceThreshold;
    }

    public CatchupInformation setLastChanceThreshold(float lastChanceThreshold) {
        mLastChanceThreshold = lastChanceThreshold;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte for the flag, then the four floats in declaration order. The Parcel constructor
        // reads the same sequence. The raw floats keep their fractions across the parcel even
        // though the getters truncate them.
        dest.writeByte(this.mIsRemovedBeforeExpiration ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mRealValidity);
        dest.writeFloat(this.mDisplayedValidity);
        dest.writeFloat(this.mAppliedValidity);
        dest.writeFloat(this.mLastChanceThreshold);
    }

    public CatchupInformation() {
    }

    protected CatchupInformation(Parcel in) {
        // Any nonzero byte restores the flag as true.
        this.mIsRemovedBeforeExpiration = in.readByte() != 0;
        this.mRealValidity = in.readFloat();
        this.mDisplayedValidity = in.readFloat();
        this.mAppliedValidity = in.readFloat();
        this.mLastChanceThreshold = in.readFloat();
    }

    public static final Parcelable.Creator<CatchupInformation> CREATOR = new Parcelable.Creator<CatchupInformation>() {
        @Override
        public CatchupInformation createFromParcel(Parcel source) {
            return new CatchupInformation(source);
        }

        @Override
        public CatchupInformation[] newArray(int size) {
            return new CatchupInformation[size];
        }
    };
}
