/*
 * Wraps one success flag that can be set, read and parcelled. The flag goes into the Parcel as a
 * single byte and comes back true for any nonzero byte. The field is protected, so subclasses can
 * set it without the setter.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of deleting one recording.
 */
public class RecordingDeletedStatus implements Parcelable {

    protected boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 for true, 0 for false; the Parcel constructor reads the same byte back.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public RecordingDeletedStatus() {
    }

    protected RecordingDeletedStatus(Parcel in) {
        this.success = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecordingDeletedStatus> CREATOR = new Parcelable.Creator<RecordingDeletedStatus>() {
        @Override
        public RecordingDeletedStatus createFromParcel(Parcel source) {
            return new RecordingDeletedStatus(source);
        }

        @Override
        public RecordingDeletedStatus[] newArray(int size) {
            return new RecordingDeletedStatus[size];
        }
    };
}
