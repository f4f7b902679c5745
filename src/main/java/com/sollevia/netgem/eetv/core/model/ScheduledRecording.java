/*
 * Wraps a single Program so that it can appear as a grid item for a scheduled recording. Title,
 * name, channel and start time all come from that program. There is no progress bar, the
 * ready-to-watch count is zero and the descriptor type is NONE. Only the program is parcelled, and
 * equality and hashing defer to Program.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ScheduledRecording extends AbstractGridItem {
    private Program mProgram;

    /**
     * The accessors dereference the program without a null check, so it must be non-null before
     * any of them is used.
     */
    public ScheduledRecording(Program program) {
        mProgram = program;
    }

    @Override
    public String getTitle() {
        return mProgram.getName();
    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    @Override
    public int getCurrentProgress() {
        return 0;
    }

    @Override
    public String getChannelId() {
        return mProgram.getChannelId();
    }

    @Override
    public int getChannelZap() {
        return mProgram.getChannelZap();
    }

    @Override
    public String getChannelName() {
        return mProgram.getChannelName();
    }

    @Override
    public Program getWrappedProgram() {
        return mProgram;
    }

    @Override
    public int getReadyToWatchCount() {
        // Returns 0 here, whereas Recording reports at least 1.
        return 0;
    }

    @Override
    public DescriptorType getDescriptorType() {
        return DescriptorType.NONE;
    }

    @Override
    public Date getStartTime() {
        return mProgram.getStartTime();
    }

    @Override
    public String getName() {
        return mProgram.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mProgram, flags);
    }

    /**
     * Reads back the single program that writeToParcel wrote, using Program's class loader.
     */
    protected ScheduledRecording(Parcel in) {
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
    }

    public static final Parcelable.Creator<ScheduledRecording> CREATOR = new Parcelable.Creator<ScheduledRecording>() {
        @Override
        public ScheduledRecording createFromParcel(Parcel source) {
            return new ScheduledRecording(source);
        }

        @Override
        public ScheduledRecording[] newArray(int size) {
            return new ScheduledRecording[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduledRecording that = (ScheduledRecording) o;

        // Follows Program.equals; two wrappers that both hold a null program count as equal.
        return mProgram != null ? mProgram.equals(that.mProgram) : that.mProgram == null;

    }

    @Override
    public int hashCode() {
        return mProgram != null ? mProgram.hashCode() : 0;
    }
}
