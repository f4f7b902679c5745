/*
 * Represents one recording or catch-up replay as a grid item. Plain setters fill the fields.
 * Title, channel and wrapped-program lookups read the original program when there is one and fall
 * back to the recording's own fields, and the ready-to-watch count is delegated to
 * RecordingHelper. Equality and hashing group recordings by the original program's series id or
 * name, not by mId. Parcelling writes a fixed field sequence that the Parcel constructor must read
 * back in the same order.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.helper.RecordingHelper;

import java.util.Date;

public class Recording extends AbstractGridItem {
    protected String mId;
    protected String mName;
    protected String mUrl;
    protected int mDuration;
    protected Date mStartTime;
    protected Date mEndTime;
    /**
     * Parcelled as its ordinal, so reordering the State constants changes how previously parcelled
     * values are read back.
     */
    protected State mState;
    protected boolean mIsHD;
    protected int mPrio;
    protected String mDrive;
    protected boolean mIsCatchup;
    protected String mDeviceName;
    protected String mNetworkId;
    protected int mLastUsePosition;
    /**
     * Also parcelled by ordinal, so the WatchedState constant order must stay stable.
     */
    protected WatchedState mWatchedState;
    protected String mGroupId;
    /**
     * Only stored, parcelled and printed; title, channel, equality and getWrappedProgram all use
     * mOriginalProgram instead.
     */
    protected Program mProgram;
    protected Program mOriginalProgram;
    /**
     * Not written to the Parcel, so an unparcelled copy has weight 0.
     */
    protected int mWeigth;
    /**
     * Not written to the Parcel either, so an unparcelled copy reads false.
     */
    protected boolean mIsScheduled = false;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        this.mEndTime = endTime;
    }

    public State getState() {
        return mState;
    }

    public WatchedState getWatchedState() {
        return mWatchedState;
    }

    public void setWatchedState(WatchedState watchedState) {
        mWatchedState = watchedState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public boolean isHD() {
        return mIsHD;
    }

    public void setHD(boolean HD) {
        mIsHD = HD;
    }

    public int getPrio() {
        return mPrio;
    }

    public void setPrio(int prio) {
        this.mPrio = prio;
    }

    public String getDrive() {
        return mDrive;
    }

    public void setDrive(String drive) {
        this.mDrive = drive;
    }

    public boolean isCatchup() {
        return mIsCatchup;
    }

    public void setCatchup(boolean catchup) {
        this.mIsCatchup = catchup;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(String networkId) {
        this.mNetworkId = networkId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public Program getProgram() {
        return mProgram;
    }

    public void setProgram(Program program) {
        this.mProgram = program;
    }

    public Program getOriginalProgram() {
        return mOriginalProgram;
    }

    public void setOriginalProgram(Program originalProgram) {
        mOriginalProgram = originalProgram;
    }

    public int getWeigth() {
        return mWeigth;
    }

    public void setWeigth(int weigth) {
        this.mWeigth = weigth;
    }

    @Override
    public String getTitle() {
        // With no original program the recording's own name is used, so a title is available even
        // without program data.
        return mOriginalProgram != null ? mOriginalProgram.getName() : mName;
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
    public Program getWrappedProgram() {
        return mOriginalProgram;
    }

    @Override
    public String getChannelId() {
        return mOriginalProgram != null ? mOriginalProgram.getChannelId() : null;
    }

    @Override
    public int getChannelZap() {
        // Returns Integer.MAX_VALUE without an original program, so an ascending comparison on
        // this value places such items after any real channel number.
        return mOriginalProgram != null ? mOriginalProgram.getChannelZap() : Integer.MAX_VALUE;
    }

    @Override
    public String getChannelName() {
        return mOriginalProgram != null ? mOriginalProgram.getChannelName() : null;
    }

    // Never reports less than one item
    @Override
    public int getReadyToWatchCount() {
        final int result;
        // The catch-up flag chooses the counter: a replay is counted as a replay and anything else
        // as a recording. For example, a helper result of 0 or -2 is reported as 1.
        if (isCatchup()) {
            result = RecordingHelper.getReadyToWatchReplaysAmount(this);
        } else {
            result = RecordingHelper.getReadyToWatchRecordingsAmount(this);
        }
        return result > 0 ? result : 1;
    }

    @Override
    public DescriptorType getDescriptorType() {
        // The type is computed on the first call and cached in the inherited field, so changing
        // setCatchup afterwards does not change what this returns.
        if (mDescriptorType == null) {
            if (isCatchup()) {
                mDescriptorType = DescriptorType.REPLAY;
            } else {
                mDescriptorType = DescriptorType.RECORDING;
            }
        }
        return mDescriptorType;
    }

    public int getLastUsePosition() {
        return mLastUsePosition;
    }

    public void setLastUsePosition(int lastUsePosition) {
        mLastUsePosition = lastUsePosition;
    }

    /**
     * Reads the scheduled flag, which defaults to false and is set only through setmIsScheduled.
     */
    public boolean ismIsScheduled() {
        return mIsScheduled;
    }

    public void setmIsScheduled(boolean mIsScheduled) {
        this.mIsScheduled = mIsScheduled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality ignores mId. Two recordings are equal when their original programs share a
        // series id, or share a name when this side has no series id. A recording without an
        // original program is equal only to itself.
        if (o == null || getClass() != o.getClass()) return false;

        Recording that = (Recording) o;
        // Checked before any series id or name is read, so neither side's program is dereferenced
        // when null.
        if (mOriginalProgram == null || that.mOriginalProgram == null) return false;
        return mOriginalProgram.getSerieId() != null ? mOriginalProgram.getSerieId().equals(that.mOriginalProgram.getSerieId()) : mOriginalProgram.getName().equals(that.mOriginalProgram.getName());
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals (series id, else name), so equal recordings hash alike; 0
        // covers the no-original-program case.
        if (mOriginalProgram == null) return 0;
        return mOriginalProgram.getSerieId() != null ? mOriginalProgram.getSerieId().hashCode() : mOriginalProgram.getName().hashCode();
    }

    public Recording() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor; adding a field means
        // inserting it at the same position in both.
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mUrl);
        dest.writeInt(this.mDuration);
        // A null date is written as -1 and read back as null, so a Date whose epoch milliseconds
        // are exactly -1 would also come back as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        // -1 marks a null state, since no ordinal is negative.
        dest.writeInt(this.mState == null ? -1 : this.mState.ordinal());
        dest.writeByte(this.mIsHD ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mPrio);
        dest.writeString(this.mDrive);
        dest.writeByte(!this.mIsCatchup ? (byte) 0 : (byte) 1);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mNetworkId);
        dest.writeInt(this.mLastUsePosition);
        dest.writeInt(this.mWatchedState == null ? -1 : this.mWatchedState.ordinal());
        dest.writeString(this.mGroupId);
        dest.writeParcelable(this.mProgram, flags);
        dest.writeParcelable(this.mOriginalProgram, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; fields that are never written
     * keep their Java defaults.
     */
    protected Recording(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mUrl = in.readString();
        this.mDuration = in.readInt();
        long tmpMStartTime = in.readLong();
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        int tmpMState = in.readInt();
        // The ordinal is turned back into a constant by indexing State.values(); -1 restores null.
        this.mState = tmpMState == -1 ? null : State.values()[tmpMState];
        this.mIsHD = in.readByte() != 0;
        this.mPrio = in.readInt();
        this.mDrive = in.readString();
        this.mIsCatchup = in.readByte() != 0;
        this.mDeviceName = in.readString();
        this.mNetworkId = in.readString();
        this.mLastUsePosition = in.readInt();
        int tmpMWatchedState = in.readInt();
        this.mWatchedState = tmpMWatchedState == -1 ? null : WatchedState.values()[tmpMWatchedState];
        this.mGroupId = in.readString();
        // Program's class loader is passed so the nested Parcelable can be instantiated when it is
        // read.
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        this.mOriginalProgram = in.readParcelable(Program.class.getClassLoader());
    }

    public static final Parcelable.Creator<Recording> CREATOR = new Parcelable.Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel source) {
            return new Recording(source);
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };

    @Override
    public String toString() {
        return "Recording{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mDuration=" + mDuration +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mIsHD=" + mIsHD +
                ", mIsCatchup=" + mIsCatchup +
                ", mWatchedState=" + mWatchedState +
                ", mProgram=" + mProgram +
                ", mOriginalProgram=" + mOriginalProgram +
                ", mWeigth=" + mWeigth +
                '}';
    }

    public enum State {
        STOP("stop"), RECORDING("recording"), START("start");

        private String mId;

        State(String id) {
            mId = id;
        }

        /**
         * Linear scan over the three constants comparing their string ids; an unknown or null id
         * returns null.
         */
        public static State findById(String id) {
            for (State state : State.values()) {
                if (state.mId.equals(id)) {
                    return state;
                }
            }
            return null;
        }
    }

    public enum WatchedState {
        UNWATCHED(0), PART_WATCHED(1), WATCHED(2);

        private int mCode;

        WatchedState(int code) {
            mCode = code;
        }

        /**
         * Any code with no matching constant, such as 5 or -1, falls back to UNWATCHED rather than
         * null.
         */
        public static WatchedState findByCode(int code) {
            for (WatchedState state : WatchedState.values()) {
                if (state.mCode == code) {
                    return state;
                }
            }
            return UNWATCHED;
        }
    }
}
