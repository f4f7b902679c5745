/*
 * Adapts a Program to the grid item interface by delegating title, channel, start time and name to
 * it. The progress bar is turned off, and the ready-to-watch count is chosen by descriptor type
 * from recordings and replays found through ProgramHelper and RecordingHelper. Parcelling carries
 * only the wrapped Program. Equality is keyed on series or name plus channel.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramWrapper extends AbstractGridItem {

    protected Program mProgram;

    public ProgramWrapper(Program program) {
        this.mProgram = program;
    }

    @Override
    public String getTitle() {
        return mProgram.getName();
    }

    /**
     * Always false, whatever the wrapped program's state; getCurrentProgress returns 0 to match.
     */
    @Override
    public boolean hasProgressBar() {
        return false;
    }

    @Override
    public int getCurrentProgress() {
        return 0;
    }

    @Override
    public String getChannelId() { return mProgram.getChannelId(); }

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

    /**
     * REPLAY counts ready replays and RECORDING counts ready recordings. RECORDING_OR_REPLAY
     * merges programs from both sources, and any other descriptor type gives 0. Both lookups run
     * before the branch, even when only one result is used.
     */
    @Override
    public int getReadyToWatchCount() {
        int readyToWatchCount = 0;
        Recording replay = ProgramHelper.getReplayFromProgram(mProgram);
        Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
        if (getDescriptorType() == GridItem.DescriptorType.REPLAY) {
            readyToWatchCount = RecordingHelper.getReadyToWatchReplaysAmount(replay);
        } else if (getDescriptorType() == GridItem.DescriptorType.RECORDING) {
            readyToWatchCount = RecordingHelper.getReadyToWatchRecordingsAmount(recording);
        } else if (getDescriptorType() == GridItem.DescriptorType.RECORDING_OR_REPLAY) {
            // The HashSet relies on Program.equals and hashCode, so a program found among both
            // recordings and replays is counted once.
            Set<Program> noDuplicateList = new HashSet<>();

            List<Program> programsFromRecordings = RecordingHelper.getProgramsFromRecordings(ProgramHelper.getRecordingsFromProgram(mProgram));
            noDuplicateList.addAll(programsFromRecordings);

            List<Program> programsFromReplays = RecordingHelper.getProgramsFromRecordings(ProgramHelper.getReplaysFromProgram(mProgram));
            noDuplicateList.addAll(programsFromReplays);
            readyToWatchCount = noDuplicateList.size();
        }

        return readyToWatchCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole Program as a nested Parcelable; the constructor reads it back with the
        // Program class loader.
        dest.writeParcelable(this.mProgram, flags);
    }

    protected ProgramWrapper(Parcel in) {
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProgramWrapper> CREATOR = new Parcelable.Creator<ProgramWrapper>() {
        @Override
        public ProgramWrapper createFromParcel(Parcel source) {
            return new ProgramWrapper(source);
        }

        @Override
        public ProgramWrapper[] newArray(int size) {
            return new ProgramWrapper[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProgramWrapper that = (ProgramWrapper) o;
        // Two wrappers are equal when series id + channel id match, if this program has a series
        // id, or else when name + channel id match. Example: series "S1" on channel "C2" compares
        // the strings "S1C2".
        if (!TextUtils.isEmpty(mProgram.getSerieId())) {
            return (mProgram.getSerieId() + mProgram.getChannelId()).equals(that.mProgram.getSerieId() + that.mProgram.getChannelId());
        } else {
            return (mProgram.getName() + mProgram.getChannelId()).equals(that.mProgram.getName() + that.mProgram.getChannelId());
        }
    }

    @Override
    public int hashCode() {
        // Uses the wrapped program's hash of id, channel id and start time.
        return mProgram.hashCode();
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
    public String toString() {
        return mProgram.toString();
    }
}
