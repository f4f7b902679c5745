/*
 * Computes and holds the display state of a program guide entry: its timing (past, live or
 * future), its recording and replay states, and which record, reminder and trending markers should
 * show. The Program constructor fills most flags once by querying ProgramHelper, TimersHelper and
 * the shared TimersManager, RemindersManager and trending-manager instances. The result is a
 * snapshot that does not follow later changes to timers, reminders or time. Every flag also has a
 * setter, so callers can override results or set the flags the constructor leaves false. The whole
 * state travels through a Parcel as one byte per flag.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;

public class EpgItemStatus implements Parcelable {

    public static final Creator<EpgItemStatus> CREATOR = new Creator<EpgItemStatus>() {
        @Override
        public EpgItemStatus createFromParcel(Parcel source) {
            return new EpgItemStatus(source);
        }

        @Override
        public EpgItemStatus[] newArray(int size) {
            return new EpgItemStatus[size];
        }
    };
    /**
     * The Program constructor never sets this, so it stays false unless setSkippedOccurrence is
     * called.
     */
    private boolean mIsSkippedOccurrence;
    private boolean mIsTrending;
    private boolean mIsPast;
    private boolean mIsFuture;
    private boolean mIsLive;
    private boolean mIsRecorded;
    private boolean mIsRecording;
    private boolean mIsPartiallyRecorded;
    private boolean mIsReplay;
    private boolean mIsCatchup;

    // Icons Status
    private boolean mShouldShowRecordFlag;
    private boolean mShouldShowSeriesRecordFlag;
    private boolean mShouldShowPendingRecordFlag;
    private boolean mShouldShowPendingSeriesRecordFlag;
    private boolean mShouldShowReminderFlag;

    /**
     * These three icon flags are never computed in this class; they start false and change only
     * through their setters.
     */
    private boolean mDisplayRightIcon;
    private boolean mDisplayRestartIcon;
    private boolean mDisplayIncompleteIcon;


    /**
     * Reads timers, reminders and trending state from shared singletons when it runs, so two
     * statuses built for the same program at different moments can differ.
     */
    public EpgItemStatus(Program program) {
        mIsPast = ProgramHelper.isPast(program);
        mIsLive = ProgramHelper.isLive(program);
        // Future is derived rather than queried: a program that is neither past nor live counts as
        // future, so at least one of the three timing flags is always true.
        mIsFuture = !mIsPast && !mIsLive;
        mIsRecorded = ProgramHelper.isFullyRecorded(program);
        mIsRecording = ProgramHelper.isRecording(program);
        mIsPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program);
        mIsReplay = ProgramHelper.isReplay(program);
        mIsCatchup = ProgramHelper.isCatchup(program);

        // The pending flags are computed first because they take precedence. When either one is
        // set, the block below is skipped and both scheduled-record flags keep their default
        // false.
        mShouldShowPendingRecordFlag = TimersHelper.isSinglePending(program);
        mShouldShowPendingSeriesRecordFlag = TimersHelper.isSeriesPending(program);
        if (!(mShouldShowPendingRecordFlag || mShouldShowPendingSeriesRecordFlag)) {
            // The series marker applies only to live or future programs; for example, a past
            // program in a scheduled series recording shows no series flag.
            mShouldShowSeriesRecordFlag = (mIsLive || mIsFuture) && ProgramHelper.isScheduledSeriesRecording(program);
            // The single-record flag is suppressed whenever the series flag is shown, so at most
            // one of the two appears. For example, a future program in a scheduled series
            // recording gets the series flag, and shouldDisplayRecordFlag is not even evaluated.
            mShouldShowRecordFlag = !mShouldShowSeriesRecordFlag && (mIsLive || mIsFuture)
                    && ProgramHelper.shouldDisplayRecordFlag(program, TimersManager.INSTANCE.getTimers(true));
        }

        // The reminder and trending flags are computed whatever the pending or timing state above.
        mShouldShowReminderFlag = ProgramHelper.shouldDisplayReminderFlag(program, RemindersManager.INSTANCE.getReminders(true));

        mIsTrending = CurrentTrendingProgramsManager.getInstance().isTrending(program);
    }

    public boolean isSkippedOccurrence() {
        return mIsSkippedOccurrence;
    }

    public void setSkippedOccurrence(boolean skippedOccurrence) {
        mIsSkippedOccurrence = skippedOccurrence;
    }

    public boolean isTrending() {
        return mIsTrending;
    }

    public void setTrending(boolean trending) {
        mIsTrending = trending;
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

    public boolean isLive() {
        return mIsLive;
    }

    public void setLive(boolean live) {
        mIsLive = live;
    }

    public boolean isShouldShowRecordFlag() {
        return mShouldShowRecordFlag;
    }

    public void setShouldShowRecordFlag(boolean shouldShowRecordFlag) {
        mShouldShowRecordFlag = shouldShowRecordFlag;
    }

    public boolean isShouldShowSeriesRecordFlag() {
        return mShouldShowSeriesRecordFlag;
    }

    public void setShouldShowSeriesRecordFlag(boolean shouldShowSeriesRecordFlag) {
        mShouldShowSeriesRecordFlag = shouldShowSeriesRecordFlag;
    }

    public boolean isShouldShowPendingRecordFlag() {
        return mShouldShowPendingRecordFlag;
    }

    public void setShouldShowPendingRecordFlag(boolean shouldShowPendingRecordFlag) {
        mShouldShowPendingRecordFlag = shouldShowPendingRecordFlag;
    }

    public boolean isShouldShowPendingSeriesRecordFlag() {
        return mShouldShowPendingSeriesRecordFlag;
    }

    public void setShouldShowPendingSeriesRecordFlag(boolean shouldShowPendingSeriesRecordFlag) {
        mShouldShowPendingSeriesRecordFlag = shouldShowPendingSeriesRecordFlag;
    }

    public boolean isDisplayRightIcon() {
        return mDisplayRightIcon;
    }

    public void setDisplayRightIcon(boolean displayRightIcon) {
        mDisplayRightIcon = displayRightIcon;
    }

    public boolean isDisplayRestartIcon() {
        return mDisplayRestartIcon;
    }

    public void setDisplayRestartIcon(boolean displayRestartIcon) {
        mDisplayRestartIcon = displayRestartIcon;
    }

    public boolean isDisplayIncompleteIcon() {
        return mDisplayIncompleteIcon;
    }

    public void setDisplayIncompleteIcon(boolean displayIncompleteIcon) {
        mDisplayIncompleteIcon = displayIncompleteIcon;
    }

    public boolean isRecorded() {
        return mIsRecorded;
    }

    public void setRecorded(boolean recorded) {
        mIsRecorded = recorded;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setRecording(boolean recording) {
        mIsRecording = recording;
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
        this.mIsCatchup = catchup;
    }

    public boolean isShouldShowReminderFlag() {
        return mShouldShowReminderFlag;
    }

    public void setShouldShowReminderFlag(boolean shouldShowReminderFlag) {
        mShouldShowReminderFlag = shouldShowReminderFlag;
    }

    /**
     * Leaves every flag false and queries no helper or manager, so a status can be built through
     * setters alone.
     */
    public EpgItemStatus() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order differs from the field declaration order. Only the match with the Parcel
        // constructor matters, since each byte is read back by position.
        dest.writeByte(this.mIsPast ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFuture ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsRecorded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsRecording ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPartiallyRecorded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsReplay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsCatchup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldShowRecordFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldShowSeriesRecordFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldShowPendingRecordFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldShowPendingSeriesRecordFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShouldShowReminderFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSkippedOccurrence ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsTrending ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDisplayRightIcon ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDisplayRestartIcon ? (byte) 1 : (byte) 0);
        // Uses the same 1-for-true encoding as the other flags, with the condition written
        // inverted.
        dest.writeByte(!this.mDisplayIncompleteIcon ? (byte) 0 : (byte) 1);
    }

    /**
     * Reads the eighteen flags in the same sequence writeToParcel writes them. A new flag must be
     * appended at the same position in both methods.
     */
    protected EpgItemStatus(Parcel in) {
        this.mIsPast = in.readByte() != 0;
        this.mIsFuture = in.readByte() != 0;
        this.mIsLive = in.readByte() != 0;
        this.mIsRecorded = in.readByte() != 0;
        this.mIsRecording = in.readByte() != 0;
        this.mIsPartiallyRecorded = in.readByte() != 0;
        this.mIsReplay = in.readByte() != 0;
        this.mIsCatchup = in.readByte() != 0;
        this.mShouldShowRecordFlag = in.readByte() != 0;
        this.mShouldShowSeriesRecordFlag = in.readByte() != 0;
        this.mShouldShowPendingRecordFlag = in.readByte() != 0;
        this.mShouldShowPendingSeriesRecordFlag = in.readByte() != 0;
        this.mShouldShowReminderFlag = in.readByte() != 0;
        this.mIsSkippedOccurrence = in.readByte() != 0;
        this.mIsTrending = in.readByte() != 0;
        this.mDisplayRightIcon = in.readByte() != 0;
        this.mDisplayRestartIcon = in.readByte() != 0;
        this.mDisplayIncompleteIcon = in.readByte() != 0;
    }
}
