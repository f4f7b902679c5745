/*
 * Snapshots a grid item's display state when built from it. The state covers live, past or future
 * timing, recording and replay flags, scheduling flags, trending, a ready-to-watch count and a
 * descriptor type. The values come from ProgramHelper and CurrentTrendingProgramsManager at
 * construction and change only through setters. Parceling writes the eleven flags as bytes and
 * then the count, and the Parcel constructor reads them back in that order. The descriptor type is
 * not written, so it is null on a copy read from a parcel.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.GridItem.DescriptorType;

public class GridItemStatus implements Parcelable {
    private boolean mIsLive;
    private boolean mIsPast;
    private boolean mIsFuture;
    private boolean mIsFullyRecorded;
    private boolean mIsPartiallyRecorded;
    private boolean mIsReplay;
    private boolean mIsCatchup;
    private boolean mIsRecording;
    private boolean mShouldDisplayScheduledFlag;
    private boolean mShouldDisplaySeriesScheduledFlag;
    private boolean mIsTrending;
    private int mWatchCount;
    private DescriptorType mDescriptorType;

    public DescriptorType getDescriptorType() {
        return mDescriptorType;
    }

    public void setDescriptorType(DescriptorType descriptorType) {
        mDescriptorType = descriptorType;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setLive(boolean live) {
        mIsLive = live;
    }

    public boolean isPast() {
        return mIsPast;
    }

    public void setPast(boolean past) {
        mIsPast = past;
    }

    public boolean isFuture() {
        return mIsFuture;
    }

    public void setFuture(boolean future) {
        mIsFuture = future;
    }

    public boolean isFullyRecorded() {
        return mIsFullyRecorded;
    }

    public void setFullyRecorded(boolean fullyRecorded) {
        mIsFullyRecorded = fullyRecorded;
    }

    public boolean isPartiallyRecorded() {
        return mIsPartiallyRecorded;
    }

    public void setPartiallyRecorded(boolean partiallyRecorded) {
        mIsPartiallyRecorded = partiallyRecorded;
    }

    public boolean isReplay() {
        return mIsReplay;
    }

    public void setReplay(boolean replay) {
        mIsReplay = replay;
    }

    public boolean isCatchup() {
        return mIsCatchup;
    }

    public void setCatchup(boolean catchup) {
        mIsCatchup = catchup;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setRecording(boolean recording) {
        mIsRecording = recording;
    }

    public boolean isShouldDisplayScheduledFlag() {
        return mShouldDisplayScheduledFlag;
    }

    public void setShouldDisplayScheduledFlag(boolean shouldDisplayScheduledFlag) {
        mShouldDisplayScheduledFlag = shouldDisplayScheduledFlag;
    }

    public boolean isShouldDisplaySeriesScheduledFlag() {
        return mShouldDisplaySeriesScheduledFlag;
    }

    public void setShouldDisplaySeriesScheduledFlag(boolean shouldDisplaySeriesScheduledFlag) {
        mShouldDisplaySeriesScheduledFlag = shouldDisplaySeriesScheduledFlag;
    }

    /**
     * All values are computed once here, so a later change to the program is not reflected until a
     * new status is built.
     */
    public GridItemStatus(GridItem gridItem) {
        final Program program = gridItem.getWrappedProgram();
        mIsLive = ProgramHelper.isLive(program);
        mIsPast = ProgramHelper.isPast(program);
        // Future means neither live nor past, so a program for which both helper checks return
        // false counts as future.
        mIsFuture = !mIsPast && !mIsLive;
        mIsFullyRecorded = ProgramHelper.isFullyRecorded(program);
        mIsPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program);
        mIsReplay = ProgramHelper.isReplay(program);
        mIsCatchup = ProgramHelper.isCatchup(program);
        mIsRecording = ProgramHelper.isRecording(program);
        // These two checks take the whole GridItem rather than only its program.
        mShouldDisplaySeriesScheduledFlag = ProgramHelper.shouldVignetteDisplaySeriesScheduledFlag(gridItem);
        mShouldDisplayScheduledFlag = ProgramHelper.shouldVignetteDisplayScheduledFlag(gridItem);
        mIsTrending = CurrentTrendingProgramsManager.getInstance().isTrending(program);

        // For a FavoriteProgram this is 0 unless its descriptor was already set to
        // RECORDING_OR_REPLAY.
        mWatchCount = gridItem.getReadyToWatchCount();

        // An item already marked RECORDING_OR_REPLAY keeps that value. Otherwise the checks run in
        // order: future gives NONE, any recorded part gives RECORDING, a replay gives REPLAY, and
        // anything else gives NONE. E.g. a past replay-only program gets REPLAY, a recorded future
        // one still gets NONE, and a live fully recorded one gets RECORDING.
        if(gridItem.getDescriptorType() == DescriptorType.RECORDING_OR_REPLAY) {
            mDescriptorType = DescriptorType.RECORDING_OR_REPLAY;
        } else {
            mDescriptorType = mIsFuture ? DescriptorType.NONE :
                    (mIsFullyRecorded || mIsPartiallyRecorded) ? DescriptorType.RECORDING :
                            mIsReplay ? DescriptorType.REPLAY : DescriptorType.NONE;
        }
    }

    public boolean isTrending() {
        return mIsTrending;
    }

    public void setTrending(boolean trending) {
        mIsTrending = trending;
    }

    public int getWatchCount() {
        return mWatchCount;
    }

    public void setWatchCount(int watchCount) {
        this.mWatchCount = watchCount;
    }

    /**
     * Leaves every flag false, the count 0 and the descriptor null.
     */
    public GridItemStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the parcel layout. The Parcel constructor must read in the same
     * order, so fields have to be added or reordered in both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mIsLive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPast ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFuture ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFullyRecorded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPartiallyRecorded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsReplay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsCatchup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsRecording ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldDisplayScheduledFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldDisplaySeriesScheduledFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsTrending ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mWatchCount);
    }

    /**
     * Each byte counts as true when it is non-zero, matching the 1 or 0 written by writeToParcel.
     */
    protected GridItemStatus(Parcel in) {
        this.mIsLive = in.readByte() != 0;
        this.mIsPast = in.readByte() != 0;
        this.mIsFuture = in.readByte() != 0;
        this.mIsFullyRecorded = in.readByte() != 0;
        this.mIsPartiallyRecorded = in.readByte() != 0;
        this.mIsReplay = in.readByte() != 0;
        this.mIsCatchup = in.readByte() != 0;
        this.mIsRecording = in.readByte() != 0;
        this.mShouldDisplayScheduledFlag = in.readByte() != 0;
        this.mShouldDisplaySeriesScheduledFlag = in.readByte() != 0;
        this.mIsTrending = in.readByte() != 0;
        this.mWatchCount = in.readInt();
    }

    public static final Creator<GridItemStatus> CREATOR = new Creator<GridItemStatus>() {
        @Override
        public GridItemStatus createFromParcel(Parcel source) {
            return new GridItemStatus(source);
        }

        @Override
        public GridItemStatus[] newArray(int size) {
            return new GridItemStatus[size];
        }
    };
}
