/*
 * Describes a video playback session: its type, three dates, duration, position, program,
 * timeline, disabled segments and parental-control state. It can be passed between components as a
 * Parcelable. Three nested enums map string ids to constants with a linear search that returns
 * null when no id matches. Enums are parceled by ordinal, with -1 for null, so both sides must
 * share the same order of constants. hasConflict is not written to the parcel, so it is always
 * false after unparcelling.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class VideoSession implements Parcelable {

    /**
     * Each constant carries a string id that findById compares exactly. So "rec" gives
     * CS_RECORDING and "record" gives RECORDING, and neither matches the other.
     */
    public enum Type {
        LIVE("live"),
        CATCHUP("catchup"),
        TIMESHIFT("timeshift"),
        SUMMARY("summary"),
        RECORDING("record"),
        STARTOVER("startover"),
        CS_RECORDING("rec"),
        ONGOING_RECORD("ongoingrec");

        private String mId;

        Type(final String id) {
            mId = id;
        }

        /**
         * Scans values() in declaration order with equals. An unknown id returns null, and so does
         * a null id, because equals(null) is false for every constant.
         */
        public static Type findById(final String id) {
            for (final Type type : values()) {
                if (type.mId.equals(id)) {
                    return type;
                }
            }
            return null;
        }

    }

    public enum PcState {
        OPEN("open"),
        LOCKED("locked");

        private String mId;

        PcState(final String id) {
            this.mId = id;
        }

        /**
         * Uses the same exact-match search as Type.findById: "open" gives OPEN, and any other
         * string, or null, gives null.
         */
        public static PcState findById(final String id) {
            for (final PcState pcState : values()) {
                if (pcState.mId.equals(id)) {
                    return pcState;
                }
            }

            return null;
        }
    }

    public enum PcLockReason {
        WATERSHED("watershed"),
        CHANNEL_BLOCKED("channelBlocked"),
        GUIDANCE("guidance");

        private String mId;

        PcLockReason(final String id) {
            this.mId = id;
        }

        /**
         * GUIDANCE also matches any id that merely contains "guidance", so "guidance_15" gives
         * GUIDANCE. The other two constants need an exact match. A null id gets past the equals
         * tests and throws NullPointerException at id.contains on GUIDANCE.
         */
        public static PcLockReason findById(final String id) {
            for (final PcLockReason pcState : values()) {
                if (pcState.mId.equals(id) || (pcState == GUIDANCE && id.contains(pcState.mId))) {
                    return pcState;
                }
            }

            return null;
        }
    }

    private String mId;
    private Type mType;
    private Date mStart;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * convertSessionToProgram divides this by 1000 to get seconds, so it is treated as
     * milliseconds.
     */
    private long mDuration;
    private Program mProgram;
    private List<TimeLine> mTimeLine;
    private List<DisabledSegment> mDisabledSegments;
    private boolean mTimeshiftable;
    private long mPosition;
    private PcState mPcState;
    private PcLockReason mPcLockReason;
    /**
     * Not included in writeToParcel or the Parcel constructor.
     */
    private boolean hasConflict;

    public Type getType() {
        return mType;
    }

    public void setType(final Type type) {
        this.mType = type;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(final Date endTime) {
        this.mEndTime = endTime;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        this.mId = id;
    }

    public Date getStart() {
        return mStart;
    }

    public void setStart(final Date start) {
        this.mStart = start;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(final Date startTime) {
        this.mStartTime = startTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(final long duration) {
        this.mDuration = duration;
    }

    public Program getProgram() {
        return mProgram;
    }

    public void setProgram(final Program program) {
        this.mProgram = program;
    }

    public List<TimeLine> getTimeLine() {
        return mTimeLine;
    }

    public void setTimeLine(final List<TimeLine> timeLine) {
        this.mTimeLine = timeLine;
    }

    public List<DisabledSegment> getDisabledSegments() {
        return mDisabledSegments;
    }

    public void setDisabledSegments(final List<DisabledSegment> disabledSegments) {
        this.mDisabledSegments = disabledSegments;
    }

    public boolean isTimeshiftable() {
        return mTimeshiftable;
    }

    public void setTimeshiftable(final boolean timeshiftable) {
        this.mTimeshiftable = timeshiftable;
    }

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(final long position) {
        this.mPosition = position;
    }

    public PcState getPcState() {
        return mPcState;
    }

    public void setPcState(final PcState pcState) {
        this.mPcState = pcState;
    }

    public PcLockReason getPcLockReason() {
        return mPcLockReason;
    }

    public void setPcLockReason(final PcLockReason pcLockReason) {
        this.mPcLockReason = pcLockReason;
    }

    public boolean isHasConflict() {
        return hasConflict;
    }

    public void setHasConflict(boolean hasConflict) {
        this.hasConflict = hasConflict;
    }

    /**
     * Returns the session's own Program object, not a copy, after overwriting its duration.
     * Integer division truncates, so 90500 ms gives 90 seconds. If no program is set, the call on
     * the local throws NullPointerException. The local named mProgram hides the field of the same
     * name.
     */
    public Program convertSessionToProgram() {
        final Program mProgram = getProgram();
        mProgram.setDurationInSeconds((int) (this.mDuration / 1000L));

        return mProgram;
    }

    public VideoSession() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mId);
        // Writes the ordinal, or -1 for null. The reader indexes Type.values() with this number,
        // so reordering or inserting constants changes how existing parcels decode.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeLong(this.mStart != null ? this.mStart.getTime() : -1);
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        // mPosition is written before mTimeshiftable, in the reverse of the field declaration
        // order, and the constructor reads them in this same order.
        dest.writeLong(this.mDuration);
        dest.writeParcelable(this.mProgram, flags);
        dest.writeTypedList(mTimeLine);
        dest.writeTypedList(mDisabledSegments);
        dest.writeLong(this.mPosition);
        dest.writeByte(this.mTimeshiftable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mPcState == null ? -1 : this.mPcState.ordinal());
        dest.writeInt(this.mPcLockReason == null ? -1 : this.mPcLockReason.ordinal());
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. hasConflict is not read and
     * keeps its default of false.
     */
    protected VideoSession(final Parcel in) {
        this.mId = in.readString();
        final int tmpMType = in.readInt();
        // -1 gives null, and any other value indexes values(). An ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        this.mType = tmpMType == -1 ? null : Type.values()[tmpMType];
        final long tmpMStart = in.readLong();
        this.mStart = tmpMStart == -1 ? null : new Date(tmpMStart);
        final long tmpMStartTime = in.readLong();
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        final long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mDuration = in.readLong();
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        mTimeLine = in.createTypedArrayList(TimeLine.CREATOR);
        mDisabledSegments = in.createTypedArrayList(DisabledSegment.CREATOR);
        mPosition = in.readLong();
        mTimeshiftable = in.readByte() != 0;
        final int tmpMPcState = in.readInt();
        this.mPcState = tmpMPcState == -1 ? null : PcState.values()[tmpMPcState];
        final int tmpMPcLockReason = in.readInt();
        // Decodes the value the same way as mPcState, so PcLockReason must keep its constant order
        // on both sides of the parcel.
        this.mPcLockReason = tmpMPcLockReason == -1 ? null : PcLockReason.values()[tmpMPcLockReason];
    }

    public static final Creator<VideoSession> CREATOR = new Creator<VideoSession>() {
        @Override
        public VideoSession createFromParcel(final Parcel source) {
            return new VideoSession(source);
        }

        @Override
        public VideoSession[] newArray(final int size) {
            return new VideoSession[size];
        }
    };
}
