/*
 * Bundles the outcome of a recording conflict check: a success flag, a reason text, one
 * conflicting recording and a list of validated recordings. It passes the bundle as a Parcelable.
 * Setters return this so a result can be built in one chain. The nested recording and the list are
 * parceled through ConflictRecording's own writeToParcel and CREATOR.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConflictRecordingsData implements Parcelable {
    private String mReason;
    private ConflictRecording mConflictRecording;
    private boolean mSuccess;
    private List<ConflictRecording> mValidatedRecordings;

    public ConflictRecording getConflictRecording() {
        return mConflictRecording;
    }

    public ConflictRecordingsData setConflictRecording(final ConflictRecording conflictRecording) {
        mConflictRecording = conflictRecording;
        return this;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public ConflictRecordingsData setSuccess(final boolean success) {
        mSuccess = success;
        return this;
    }

    public String getReason() {
        return mReason;
    }

    public ConflictRecordingsData setReason(final String reason) {
        mReason = reason;
        return this;
    }

    public List<ConflictRecording> getValidatedRecordings() {
        return mValidatedRecordings;
    }

    /**
     * Stores the given list itself, so later changes to that list show through
     * getValidatedRecordings.
     */
    public ConflictRecordingsData setValidatedRecordings(List<ConflictRecording> validatedRecordings) {
        mValidatedRecordings = validatedRecordings;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mReason);
        // writeParcelable also records the class name, which is why the constructor passes
        // ConflictRecording's class loader when reading. A null recording is written as a null
        // marker and reads back as null.
        dest.writeParcelable(this.mConflictRecording, flags);
        dest.writeByte(mSuccess ? (byte) 1 : (byte) 0);
        // writeTypedList writes a count and then each element, without class names. A null list is
        // written as -1, and createTypedArrayList returns null for it, so a null list stays null
        // across the parcel.
        dest.writeTypedList(this.mValidatedRecordings);
    }

    public ConflictRecordingsData() {
    }

    protected ConflictRecordingsData(Parcel in) {
        this.mReason = in.readString();
        this.mConflictRecording = in.readParcelable(ConflictRecording.class.getClassLoader());
        this.mSuccess = in.readByte() != 0;
        this.mValidatedRecordings = in.createTypedArrayList(ConflictRecording.CREATOR);
    }

    public static final Parcelable.Creator<ConflictRecordingsData> CREATOR = new Parcelable.Creator<ConflictRecordingsData>() {
        @Override
        public ConflictRecordingsData createFromParcel(Parcel source) {
            return new ConflictRecordingsData(source);
        }

        @Override
        public ConflictRecordingsData[] newArray(int size) {
            return new ConflictRecordingsData[size];
        }
    };
}
