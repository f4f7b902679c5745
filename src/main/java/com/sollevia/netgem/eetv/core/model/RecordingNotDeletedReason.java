/*
 * Extends the deletion status with a free-text reason, parcelling the superclass fields first,
 * then the reason, then the inherited success flag.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordingNotDeletedReason extends RecordingDeletedStatus {
    private String mReason;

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
        // The superclass writes first so that its fields come before the reason, matching the
        // super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mReason);
        // The success flag is appended after the reason, and the constructor reads it back at that
        // same position.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public RecordingNotDeletedReason() {
    }

    protected RecordingNotDeletedReason(Parcel in) {
        super(in);
        this.mReason = in.readString();
        this.success = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecordingNotDeletedReason> CREATOR = new Parcelable.Creator<RecordingNotDeletedReason>() {
        @Override
        public RecordingNotDeletedReason createFromParcel(Parcel source) {
            return new RecordingNotDeletedReason(source);
        }

        @Override
        public RecordingNotDeletedReason[] newArray(int size) {
            return new RecordingNotDeletedReason[size];
        }
    };
}
