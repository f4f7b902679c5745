/*
 * Carries either conflict data or a platform command for creating a recording, depending on which
 * constructor is used, and parcels both fields so the command can pass between Android components.
 * Either field may be null. writeToParcel and the Parcel constructor handle the fields in the same
 * order, conflict data first.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MasterCreateRecordingCommand implements Parcelable {
    private ConflictRecordingsData mConflictRecording;
    private PlatformCommandImmediate mPlatformCommand;

    /**
     * Sets only the conflict data; the platform command stays null until setPlatformCommand is
     * called.
     */
    public MasterCreateRecordingCommand(ConflictRecordingsData conflictRecording) {
        mConflictRecording = conflictRecording;
    }

    /**
     * Sets only the platform command; the conflict data stays null.
     */
    public MasterCreateRecordingCommand(PlatformCommandImmediate command) {
        mPlatformCommand = command;
    }

    public ConflictRecordingsData getConflictRecordingsData() {
        return mConflictRecording;
    }

    public MasterCreateRecordingCommand setConflictRecordingsData(ConflictRecordingsData conflictRecording) {
        mConflictRecording = conflictRecording;
        return this;
    }

    public PlatformCommandImmediate getPlatformCommand() {
        return mPlatformCommand;
    }

    public MasterCreateRecordingCommand setPlatformCommand(PlatformCommandImmediate platformCommand) {
        mPlatformCommand = platformCommand;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mConflictRecording, flags);
        dest.writeParcelable(this.mPlatformCommand, flags);
    }

    /**
     * Leaves both fields null, for use with the chaining setters.
     */
    public MasterCreateRecordingCommand() {
    }

    /**
     * Each nested object is read with its own class's loader so Android can resolve the concrete
     * type.
     */
    protected MasterCreateRecordingCommand(Parcel in) {
        this.mConflictRecording = in.readParcelable(ConflictRecordingsData.class.getClassLoader());
        this.mPlatformCommand = in.readParcelable(PlatformCommandImmediate.class.getClassLoader());
    }

    public static final Parcelable.Creator<MasterCreateRecordingCommand> CREATOR = new Parcelable.Creator<MasterCreateRecordingCommand>() {
        @Override
        public MasterCreateRecordingCommand createFromParcel(Parcel source) {
            return new MasterCreateRecordingCommand(source);
        }

        @Override
        public MasterCreateRecordingCommand[] newArray(int size) {
            return new MasterCreateRecordingCommand[size];
        }
    };
}
