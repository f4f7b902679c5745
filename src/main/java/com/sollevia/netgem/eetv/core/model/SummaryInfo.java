/*
 * Carries a success flag and a reason string, parcelled as a byte followed by a string.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryInfo implements Parcelable {

    private boolean mSuccess;
    private String mReason;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0 because Parcel stores it as a byte; any nonzero byte
        // reads back as true.
        dest.writeByte(this.mSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.mReason);
    }

    public SummaryInfo() {
    }

    /**
     * The read order must match writeToParcel: the flag byte first, then the reason.
     */
    protected SummaryInfo(Parcel in) {
        this.mSuccess = in.readByte() != 0;
        this.mReason = in.readString();
    }

    public static final Parcelable.Creator<SummaryInfo> CREATOR = new Parcelable.Creator<SummaryInfo>() {
        @Override
        public SummaryInfo createFromParcel(Parcel source) {
            return new SummaryInfo(source);
        }

        @Override
        public SummaryInfo[] newArray(int size) {
            return new SummaryInfo[size];
        }
    };
}
