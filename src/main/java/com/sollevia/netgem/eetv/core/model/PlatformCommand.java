/*
 * Models a platform command for a channel, program or series. It carries the command's type,
 * status, lifecycle timestamps, recording window, margins, custom data and an attached Program,
 * and it is a Parcelable so it can cross Android component boundaries. Most setters return the
 * instance for chaining, but the program, npvr id, series id, series flag and series-timer id
 * setters return void. writeToParcel and the Parcel constructor mirror each other position by
 * position, so any field added, removed or reordered in one must be changed the same way in the
 * other.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.network.cloud.response.ProgramCustomData;

import java.util.Date;

public class PlatformCommand implements Parcelable {

    private String mId;
    private String mChannelId;
    private String mProgramId;
    private String mApplicationId;
    private String mTarget;
    private CommandType mType;
    private CommandStatus mStatus;
    private String mStatusDescription;
    private Date mCreationTime;
    private Date mLastRetrieveTime;
    private Date mCompletionTime;
    private Date mLastModifiedTime;
    private Date mStartUtc;
    private Date mEndUtc;
    /**
     * Both margins are raw longs parcelled without a null sentinel, so 0 is an ordinary value, and
     * the shown code gives no unit.
     */
    private long mMarginBefore;
    private long mMarginAfter;
    private ProgramCustomData mCustomData;
    private String mSubscriberId;
    private String mNpvrId;
    private String mSeriesId;
    private String mSeriesTimerId;
    private Program mProgram;
    /**
     * The series flag is parcelled as an int, 1 or 0, and is restored as true only when that int
     * is exactly 1.
     */
    private boolean isSerie;

    public String getId() {
        return mId;
    }

    public PlatformCommand setId(String id) {
        this.mId = id;
        return this;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public PlatformCommand setApplicationId(String applicationId) {
        this.mApplicationId = applicationId;
        return this;
    }

    public String getTarget() {
        return mTarget;
    }

    public PlatformCommand setTarget(String target) {
        this.mTarget = target;
        return this;
    }

    public CommandType getType() {
        return mType;
    }

    public PlatformCommand setType(CommandType type) {
        this.mType = type;
        return this;
    }

    public CommandStatus getStatus() {
        return mStatus;
    }

    public PlatformCommand setStatus(CommandStatus status) {
        this.mStatus = status;
        return this;
    }

    public String getStatusDescription() {
        return mStatusDescription;
    }

    public PlatformCommand setStatusDescription(String statusDescription) {
        this.mStatusDescription = statusDescription;
        return this;
    }

    public Date getCreationTime() {
        return mCreationTime;
    }

    public PlatformCommand setCreationTime(Date creationTime) {
        this.mCreationTime = creationTime;
        return this;
    }

    public Date getLastRetrieveTime() {
        return mLastRetrieveTime;
    }

    public PlatformCommand setLastRetrieveTime(Date lastRetrieveTime) {
        this.mLastRetrieveTime = lastRetrieveTime;
        return this;
    }

    public Date getCompletionTime() {
        return mCompletionTime;
    }

    public PlatformCommand setCompletionTime(Date completionTime) {
        this.mCompletionTime = completionTime;
        return this;
    }

    public Date getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public PlatformCommand setLastModifiedTime(Date lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
        return this;
    }

    public ProgramCustomData getCustomData() {
        return mCustomData;
    }

    public PlatformCommand setCustomData(ProgramCustomData customData) {
        this.mCustomData = customData;
        return this;
    }

    public String getSubscriberId() {
        return mSubscriberId;
    }

    public PlatformCommand setSubscriberId(String subscriberId) {
        this.mSubscriberId = subscriberId;
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public PlatformCommand setChannelId(String channelId) {
        this.mChannelId = channelId;
        return this;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public PlatformCommand setProgramId(String programId) {
        this.mProgramId = programId;
        return this;
    }

    public Date getStartUtc() {
        return mStartUtc;
    }

    public PlatformCommand setStartUtc(Date startUtc) {
        this.mStartUtc = startUtc;
        return this;
    }

    public Date getEndUtc() {
        return mEndUtc;
    }

    public PlatformCommand setEndUtc(Date endUtc) {
        this.mEndUtc = endUtc;
        return this;
    }

    public long getMarginBefore() {
        return mMarginBefore;
    }

    public PlatformCommand setMarginBefore(long marginBefore) {
        this.mMarginBefore = marginBefore;
        return this;
    }

    public long getMarginAfter() {
        return mMarginAfter;
    }

    public PlatformCommand setMarginAfter(long marginAfter) {
        this.mMarginAfter = marginAfter;
        return this;
    }

    public Program getProgram() {
        return mProgram;
    }

    /**
     * Unlike most setters here, this one returns void, so it cannot sit inside a setter chain.
     */
    public void setProgram(Program program) {
        this.mProgram = program;
    }

    @Override
    public String toString() {
        // Builds a log-style string of most fields, printing Dates through Date.toString and
        // nested objects through their own toString. The npvr id, series id, series-timer id and
        // series flag are not included, so two commands that differ only in those print
        // identically.
        return "PlatformCommand{" +
                "mId='" + mId + '\'' +
                ", mChannelId='" + mChannelId + '\'' +
                ", mProgramId='" + mProgramId + '\'' +
                ", mApplicationId='" + mApplicationId + '\'' +
                ", mTarget='" + mTarget + '\'' +
                ", mType=" + mType +
                ", mStatus=" + mStatus +
                ", mStatusDescription='" + mStatusDescription + '\'' +
                ", mCreationTime=" + mCreationTime +
                ", mLastRetrieveTime=" + mLastRetrieveTime +
                ", mCompletionTime=" + mCompletionTime +
                ", mLastModifiedTime=" + mLastModifiedTime +
                ", mStartUtc=" + mStartUtc +
                ", mEndUtc=" + mEndUtc +
                ", mMarginBefore=" + mMarginBefore +
                ", mMarginAfter=" + mMarginAfter +
                ", mCustomData='" + mCustomData + '\'' +
                ", mSubscriberId='" + mSubscriberId + '\'' +
                ", mProgram=" + mProgram +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mProgramId);
        dest.writeString(this.mApplicationId);
        dest.writeString(this.mTarget);
        // Enums are written as their ordinal, with -1 for null. A status at position 2 of
        // CommandStatus is written as 2 and read back as CommandStatus.values()[2], so writer and
        // reader must see the same constant order or the value maps to a different constant.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeInt(this.mStatus != null ? this.mStatus.ordinal() : -1);
        dest.writeString(this.mStatusDescription);
        // Each timestamp is written as epoch milliseconds, or -1 when null, matching the
        // conversions in the Parcel constructor.
        dest.writeLong(this.mCreationTime != null ? this.mCreationTime.getTime() : -1);
        dest.writeLong(this.mLastRetrieveTime != null ? this.mLastRetrieveTime.getTime() : -1);
        dest.writeLong(this.mCompletionTime != null ? this.mCompletionTime.getTime() : -1);
        dest.writeLong(this.mLastModifiedTime != null ? this.mLastModifiedTime.getTime() : -1);
        dest.writeLong(this.mStartUtc != null ? this.mStartUtc.getTime() : -1);
        dest.writeLong(this.mEndUtc != null ? this.mEndUtc.getTime() : -1);
        dest.writeLong(this.mMarginBefore);
        dest.writeLong(this.mMarginAfter);
        // writeParcelable records the nested object's class name with its data, so readParcelable
        // can recreate it, and a null writes a marker that reads back as null.
        dest.writeParcelable(this.mCustomData, flags);
        dest.writeString(this.mSubscriberId);
        // The npvr id and the series flag go through getNpvrId and isSerie rather than the fields,
        // and both accessors return the field unchanged.
        dest.writeString(this.getNpvrId());
        dest.writeString(this.mSeriesId);
        dest.writeString(this.mSeriesTimerId);
        dest.writeParcelable(this.mProgram, flags);
        dest.writeInt(this.isSerie() ? 1 : 0);
    }

    public PlatformCommand() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. An enum index outside the range of
     * values() throws ArrayIndexOutOfBoundsException rather than yielding null.
     */
    protected PlatformCommand(Parcel in) {
        this.mId = in.readString();
        this.mChannelId = in.readString();
        this.mProgramId = in.readString();
        this.mApplicationId = in.readString();
        this.mTarget = in.readString();
        int tmpMType = in.readInt();
        this.mType = tmpMType == -1 ? null : CommandType.values()[tmpMType];
        int tmpMStatus = in.readInt();
        this.mStatus = tmpMStatus == -1 ? null : CommandStatus.values()[tmpMStatus];
        this.mStatusDescription = in.readString();
        long tmpMCreationTime = in.readLong();
        this.mCreationTime = tmpMCreationTime == -1 ? null : new Date(tmpMCreationTime);
        long tmpMLastRetrieveTime = in.readLong();
        this.mLastRetrieveTime = tmpMLastRetrieveTime == -1 ? null : new Date(tmpMLastRetrieveTime);
        long tmpMCompletionTime = in.readLong();
        this.mCompletionTime = tmpMCompletionTime == -1 ? null : new Date(tmpMCompletionTime);
        long tmpMLastModifiedTime = in.readLong();
        this.mLastModifiedTime = tmpMLastModifiedTime == -1 ? null : new Date(tmpMLastModifiedTime);
        long tmpMStartUtc = in.readLong();
        this.mStartUtc = tmpMStartUtc == -1 ? null : new Date(tmpMStartUtc);
        long tmpMEndUtc = in.readLong();
        this.mEndUtc = tmpMEndUtc == -1 ? null : new Date(tmpMEndUtc);
        this.mMarginBefore = in.readLong();
        this.mMarginAfter = in.readLong();
        // The nested type's class loader is passed so the Parcel can resolve the class that
        // writeParcelable recorded.
        this.mCustomData = in.readParcelable(ProgramCustomData.class.getClassLoader());
        this.mSubscriberId = in.readString();
        this.mNpvrId = in.readString();
        this.mSeriesId = in.readString();
        this.mSeriesTimerId = in.readString();
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        // Only an int equal to 1 restores true, and any other value gives false.
        this.setIsSerie(in.readInt() == 1);
    }

    /**
     * Android's Parcel machinery uses this static CREATOR to rebuild commands and to allocate
     * typed arrays of them.
     */
    public static final Creator<PlatformCommand> CREATOR = new Creator<PlatformCommand>() {
        @Override
        public PlatformCommand createFromParcel(Parcel source) {
            return new PlatformCommand(source);
        }

        @Override
        public PlatformCommand[] newArray(int size) {
            return new PlatformCommand[size];
        }
    };

    public String getNpvrId() {
        return mNpvrId;
    }

    public void setNpvrId(String npvrId) {
        this.mNpvrId = npvrId;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public void setSeriesId(String seriesId) {
        this.mSeriesId = seriesId;
    }

    public boolean isSerie() {
        return isSerie;
    }

    public void setIsSerie(boolean serie) {
        isSerie = serie;
    }

    public String getSeriesTimerId() {
        return mSeriesTimerId;
    }

    public void setSeriesTimerId(String seriesTimerId) {
        this.mSeriesTimerId = seriesTimerId;
    }
}
