/*
 * Pairs an occurrence conflict with a platform command and parcels both so the pair can pass
 * between Android components. There is only a no-argument constructor, so both fields start null
 * and are filled through the chaining setters. The Parcel constructor reads the two nested objects
 * in the same order that writeToParcel writes them, occurrence conflict first, each with its own
 * class's loader.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MasterUnskipEpisodeCommand implements Parcelable {
    private OccurrenceConflict mOccurrenceConflict;
    private PlatformCommandImmediate mPlatformCommand;


    public OccurrenceConflict getOccurrenceConflict() {
        return mOccurrenceConflict;
    }

    public MasterUnskipEpisodeCommand setOccurrenceConflict(OccurrenceConflict occurrenceConflict) {
        mOccurrenceConflict = occurrenceConflict;
        return this;
    }

    public PlatformCommandImmediate getPlatformCommand() {
        return mPlatformCommand;
    }

    public MasterUnskipEpisodeCommand setPlatformCommand(PlatformCommandImmediate platformCommand) {
        mPlatformCommand = platformCommand;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Android's writeParcelable records a null marker for a missing field, so a half-filled
        // command still round-trips with that field null.
        dest.writeParcelable(this.mOccurrenceConflict, flags);
        dest.writeParcelable(this.mPlatformCommand, flags);
    }

    public MasterUnskipEpisodeCommand() {
    }

    protected MasterUnskipEpisodeCommand(Parcel in) {
        this.mOccurrenceConflict = in.readParcelable(OccurrenceConflict.class.getClassLoader());
        this.mPlatformCommand = in.readParcelable(PlatformCommandImmediate.class.getClassLoader());
    }

    public static final Parcelable.Creator<MasterUnskipEpisodeCommand> CREATOR = new Parcelable.Creator<MasterUnskipEpisodeCommand>() {
        @Override
        public MasterUnskipEpisodeCommand createFromParcel(Parcel source) {
            return new MasterUnskipEpisodeCommand(source);
        }

        @Override
        public MasterUnskipEpisodeCommand[] newArray(int size) {
            return new MasterUnskipEpisodeCommand[size];
        }
    };
}
