/*
 * Holds one broadcast programme entry (ids, channel, start and end times, images, description,
 * episode and season details, and display flags) and derives facts from them. Its type list comes
 * from ProgramHelper checks, and getProgramType and getProgramTypeName reduce that list to one
 * type using the same priority. Channel lookups for DVB ids and Twitter ids go through
 * ChannelsManager by zap number. writeToParcel and the Parcel constructor share one fixed field
 * order, so they must be changed together.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Program implements Parcelable, Comparable<Program> {

    /**
     * Marks ids in DVB URL form; getUniqueProgramId, doesIdMatch and doesChannelMatch use it to
     * tell those ids apart from bare ids.
     */
    public static final String DVB_PREFIX = "dvb://";

    /**
     * getDescription returns this text whenever mDescription is null or empty. The setter stores
     * the raw value, so the getter never returns null or an empty string.
     */
    private static final String NO_DESCRIPTION = "No description available.";
    /**
     * Can be a bare id or a full DVB URL; equals returns false for any program whose id is null.
     */
    protected String mId;
    protected String mProgramName;
    protected String mName;
    protected String mChannelId;
    protected String mChannelName;
    /**
     * The sort key for compareTo and one of the three hashCode inputs. It is parcelled as epoch
     * milliseconds, with -1 standing for null.
     */
    protected Date mStartTime;
    protected Date mEndTime;
    /**
     * Stored and parcelled on its own; getCurrentProgress works from the start and end times
     * instead.
     */
    protected int mDurationInSeconds;
    protected String mIcon;
    protected String mLocalStoragePathIcon;
    protected String mImage;
    protected String mText;
    protected String mDescription;
    protected String mParentalRating;
    protected String mProgramCRID;
    protected String mAudio;
    protected double mRank;
    protected boolean mUsingCategoryForImage;
    /**
     * Channel number used as the key for every ChannelsManager lookup in this class.
     */
    protected int mChannelZap;
    protected String mSerieId;
    protected Credits mCredits;
    protected boolean mUpdating;
    protected int mYear;
    protected String mCategoryId;
    protected String mImageType;
    protected String mVideoAspect;
    protected List<CatchupUrl> mCatchupUrls;
    protected boolean mHasSubtitles;
    protected boolean mIsSkipped;
    protected boolean mIsMain;
    protected String mEpisodeName;
    protected String mEpisodeInfo;
    protected String mSeasonName;
    protected String mSeasonDescription;
    /**
     * Written by both setRestart and setIsRestart.
     */
    protected boolean mIsRestart;
    /**
     * Read and written through two accessor pairs: isSelected/setSelected and
     * ismIsSelected/setmIsSelected.
     */
    protected boolean mIsSelected;
    protected String mEpisodeNum;
    protected boolean mIsMainForOOH;

    public String getVideoAspect() {
        return mVideoAspect;
    }

    public void setVideoAspect(String videoAspect) {
        mVideoAspect = videoAspect;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public void setProgramName(String programName) {
        this.mProgramName = programName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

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

    public Credits getCredits() {
        return mCredits;
    }

    public void setCredits(Credits credits) {
        this.mCredits = credits;
    }

    public int getDurationInSeconds() {
        return mDurationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.mDurationInSeconds = durationInSeconds;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Falls back to NO_DESCRIPTION for null or "", so callers always get displayable text.
     */
    public String getDescription() {
        return !TextUtils.isEmpty(mDescription) ? mDescription : NO_DESCRIPTION;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getParentalRating() {
        return mParentalRating;
    }

    public void setParentalRating(String parentalRating) {
        this.mParentalRating = parentalRating;
    }

    public String getProgramCRID() {
        return mProgramCRID;
    }

    public void setProgramCRID(String programCRID) {
        this.mProgramCRID = programCRID;
    }

    public String getAudio() {
        return mAudio;
    }

    public void setAudio(String audio) {
        this.mAudio = audio;
    }

    public double getRank() {
        return mRank;
    }

    public void setRank(double rank) {
        this.mRank = rank;
    }

    public boolean isUsingCategoryForImage() {
        return mUsingCategoryForImage;
    }

    public void setUsingCategoryForImage(boolean usingCategoryForImage) {
        this.mUsingCategoryForImage = usingCategoryForImage;
    }

    public int getChannelZap() {
        return mChannelZap;
    }

    public void setChannelZap(int channelZap) {
        this.mChannelZap = channelZap;
    }

    public String getSerieId() {
        return mSerieId;
    }

    public void setSerieId(String serieId) {
        this.mSerieId = serieId;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setImageType(String imageType) {
        mImageType = imageType;
    }

    public String getEpisodeInfo() {
        return mEpisodeInfo;
    }

    public void setEpisodeInfo(String episodeInfo) {
        this.mEpisodeInfo = episodeInfo;
    }

    public String getEpisodeNum() {
        return mEpisodeNum;
    }

    /**
     * Has the same effect as setIsRestart.
     */
    public void setRestart(boolean isRestart) {
        mIsRestart = isRestart;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean isMainForOOH() {
        return mIsMainForOOH;
    }

    public void setMainForOOH(boolean mainForOOH) {
        mIsMainForOOH = mainForOOH;
    }

    /**
     * Each ProgramHelper check runs on its own, so the list can hold several types or none. For
     * example, a live programme that is also recorded gives [LIVE, RECORDING]. Entries are always
     * added in the order LIVE, RECORDING, REPLAY, FUTURE.
     */
    public List<ProgramType> getProgramTypes() {
        List<ProgramType> types = new ArrayList<>();
        if (ProgramHelper.isLive(this)) {
            types.add(ProgramType.LIVE);
        }
        // Full, series and partial recordings all count as one RECORDING entry.
        boolean isRecord = ProgramHelper.isFullyRecorded(this) || ProgramHelper.isSeriesRecorded(this) || ProgramHelper.isPartiallyRecorded(this);
        if (isRecord) {
            types.add(ProgramType.RECORDING);
        }
        if (ProgramHelper.isReplay(this)) {
            types.add(ProgramType.REPLAY);
        }
        if (ProgramHelper.isFuture(this)) {
            types.add(ProgramType.FUTURE);
        }
        return types;
    }

    /**
     * Picks one name by priority LIVE, then REPLAY, then RECORDING, and defaults to FUTURE. The
     * default also applies when the list is empty or holds only FUTURE. Example: [RECORDING,
     * REPLAY] gives "Replay". The priority matches getProgramType.
     */
    public String getProgramTypeName() {
        List<ProgramType> types = getProgramTypes();
        String result = ProgramType.FUTURE.getName();
        if (types.contains(ProgramType.LIVE)) {
            result = ProgramType.LIVE.getName();
        } else if (types.contains(ProgramType.REPLAY)) {
            result = ProgramType.REPLAY.getName();
        } else if (types.contains(ProgramType.RECORDING)) {
            result = ProgramType.RECORDING.getName();
        }
        return result;
    }

    /**
     * Same priority as getProgramTypeName, returning the enum constant. Example: [LIVE, RECORDING]
     * gives LIVE, and an empty list gives FUTURE.
     */
    public ProgramType getProgramType() {
        List<ProgramType> types = getProgramTypes();
        ProgramType result = ProgramType.FUTURE;
        if (types.contains(ProgramType.LIVE)) {
            result = ProgramType.LIVE;
        } else if (types.contains(ProgramType.REPLAY)) {
            result = ProgramType.REPLAY;
        } else if (types.contains(ProgramType.RECORDING)) {
            result = ProgramType.RECORDING;
        }
        return result;
    }

    public List<CatchupUrl> getCatchupUrls() {
        return mCatchupUrls;
    }

    public void setCatchupUrls(List<CatchupUrl> catchupUrls) {
        this.mCatchupUrls = catchupUrls;
    }

    public boolean isHasSubtitles() {
        return mHasSubtitles;
    }

    /**
     * This and some of the later setters return this so calls can be chained; the earlier setters
     * return void.
     */
    public Program setHasSubtitles(boolean hasSubtitles) {
        this.mHasSubtitles = hasSubtitles;
        return this;
    }

    public String getEpisodeName() {
        return mEpisodeName;
    }

    public Program setEpisodeName(String episodeName) {
        this.mEpisodeName = episodeName;
        return this;
    }

    public String getSeasonName() {
        return mSeasonName;
    }

    public Program setSeasonName(String seasonName) {
        mSeasonName = seasonName;
        return this;
    }

    public String getSeasonDescription() {
        return mSeasonDescription;
    }

    public Program setSeasonDescription(String seasonDescription) {
        mSeasonDescription = seasonDescription;
        return this;
    }

    public boolean isRestart() {
        return mIsRestart;
    }

    public void setIsRestart(boolean isRestart) {
        mIsRestart = isRestart;
    }

    public boolean isSkipped() {
        return mIsSkipped;
    }

    public Program setSkipped(boolean skipped) {
        mIsSkipped = skipped;
        return this;
    }

    public boolean isMain() {
        return mIsMain;
    }

    public Program setMain(boolean main) {
        mIsMain = main;
        return this;
    }

    public Program() {

    }

    /**
     * Requires the same class and a non-null mId, then equal id, channel id and start time. If
     * this object has a series id, series ids and channel names must also match; otherwise names
     * and channel names must match. Which branch runs depends only on this object's series id.
     */
    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || mId == null || getClass() != o.getClass()) {
            return false;
        }
        Program program = (Program) o;
        if (!mId.equals(program.getId()) || !mChannelId.equals(program.getChannelId()) || !mStartTime.equals(program.getStartTime())) {
            return false;
        } else if (this.getSerieId() != null) {
            return getSerieId().equals(program.getSerieId()) && getChannelName().equals(program.getChannelName());
        } else {
            return getId().equals(program.getId()) && getName().equals(program.getName()) && getChannelName().equals(program.getChannelName());
        }
    }

    /**
     * Built from id, channel id and start time with the usual 31 multiplier; nulls count as 0.
     */
    @Override
    public int hashCode() {
        // Equal programs always share id, channel id and start time, so equal objects produce the
        // same hash.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mChannelId != null ? mChannelId.hashCode() : 0);
        result = 31 * result + (mStartTime != null ? mStartTime.hashCode() : 0);
        return result;
    }

    /**
     * Orders by start time only, so two programs on different channels that start together compare
     * as 0 even though equals is false.
     */
    @Override
    public int compareTo(@NonNull Program program) {
        return this.getStartTime().compareTo(program.getStartTime());
    }

    /**
     * Measures against server time rather than device time and returns a whole percentage from 0
     * to 100.
     */
    public int getCurrentProgress() {
        Date currentTime = DateHelper.getServerTime();
        int progress;
        // At the exact start instant neither before nor after holds, so the third branch runs and
        // returns 0; at the exact end instant it returns 100.
        if (currentTime.before(this.getStartTime())) {
            progress = 0;
        } else if (currentTime.after(this.getEndTime())) {
            progress = 100;
        } else {
            long totalDuration = this.getEndTime().getTime() - this.getStartTime().getTime();
            long progressDuration = currentTime.getTime() - this.getStartTime().getTime();

            // The fraction is truncated by the int cast, not rounded. Example: start 10:00, end
            // 11:00, now 10:20 gives 1,200,000 / 3,600,000 = 0.333, times 100, which is 33.
            progress = (int) (((double) progressDuration / (double) totalDuration) * 100);
        }
        return progress;
    }

    @Override
    public String toString() {
        return "Program{" +
                "mName='" + mName + '\'' +
                ", mProgramName='" + mProgramName + '\'' +
                ", mId='" + mId + '\'' +
                ", mChannelName='" + mChannelName + '\'' +
                ", mLocalStoragePathIcon='" + mLocalStoragePathIcon + '\'' +
                ", mStartTime='" + mStartTime + '\'' +
                ", mEndTime='" + mEndTime + '\'' +
                '}';
    }

    public void setLocalStoragePathIcon(String localStoragePathIcon) {
        this.mLocalStoragePathIcon = localStoragePathIcon;
    }

    public String getLocalStoragePathIcon() {
        return mLocalStoragePathIcon;
    }

    /**
     * Resolves the channel from the zap number and returns null when no channel matches.
     */
    @Nullable
    public String getChannelTwitterId() {
        Channel channel = ChannelsManager.INSTANCE.getChannelByZap(getChannelZap());
        String results = null;
        if (channel != null) {
            results = channel.getTwitterId();
        }
        return results;
    }

    /**
     * Another accessor pair for mIsSelected, equivalent to isSelected and setSelected.
     */
    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public void setEpisodeNum(String episodeNum) {
        mEpisodeNum = episodeNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back one by one.
     * Inserting, removing or reordering a write here without the same change there shifts every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mChannelName);
        // Dates are written as epoch milliseconds, with -1 for null; the constructor turns -1 back
        // into null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeInt(this.mDurationInSeconds);
        dest.writeString(this.mIcon);
        dest.writeString(this.mLocalStoragePathIcon);
        dest.writeString(this.mImage);
        dest.writeString(this.mText);
        dest.writeString(this.mDescription);
        dest.writeString(this.mParentalRating);
        dest.writeString(this.mProgramCRID);
        dest.writeString(this.mAudio);
        dest.writeDouble(this.mRank);
        // Booleans are written as single bytes (1 or 0) and read back with != 0.
        dest.writeByte(this.mUsingCategoryForImage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mChannelZap);
        dest.writeString(this.mSerieId);
        // Written as a nested Parcelable; the constructor reads it with the Credits class loader.
        dest.writeParcelable(this.mCredits, flags);
        dest.writeByte(this.mUpdating ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mYear);
        dest.writeString(this.mCategoryId);
        dest.writeString(this.mImageType);
        dest.writeString(this.mVideoAspect);
        // Written as a typed list and read back through CatchupUrl.CREATOR with
        // createTypedArrayList.
        dest.writeTypedList(this.mCatchupUrls);
        dest.writeByte(this.mHasSubtitles ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSkipped ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsMain ? (byte) 1 : (byte) 0);
        dest.writeString(this.mEpisodeName);
        dest.writeString(this.mEpisodeInfo);
        dest.writeString(this.mSeasonName);
        dest.writeString(this.mSeasonDescription);
        dest.writeByte(this.mIsRestart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.mEpisodeNum);
        dest.writeByte(this.mIsMainForOOH ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel read for read; each read must use the same type and position as its
     * write.
     */
    protected Program(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mChannelId = in.readString();
        this.mChannelName = in.readString();
        long tmpMStartTime = in.readLong();
        // -1 is the null marker written by writeToParcel, so a null start time stays null after
        // the round trip.
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mDurationInSeconds = in.readInt();
        this.mIcon = in.readString();
        this.mLocalStoragePathIcon = in.readString();
        this.mImage = in.readString();
        this.mText = in.readString();
        this.mDescription = in.readString();
        this.mParentalRating = in.readString();
        this.mProgramCRID = in.readString();
        this.mAudio = in.readString();
        this.mRank = in.readDouble();
        this.mUsingCategoryForImage = in.readByte() != 0;
        this.mChannelZap = in.readInt();
        this.mSerieId = in.readString();
        this.mCredits = in.readParcelable(Credits.class.getClassLoader());
        this.mUpdating = in.readByte() != 0;
        this.mYear = in.readInt();
        this.mCategoryId = in.readString();
        this.mImageType = in.readString();
        this.mVideoAspect = in.readString();
        this.mCatchupUrls = in.createTypedArrayList(CatchupUrl.CREATOR);
        this.mHasSubtitles = in.readByte() != 0;
        this.mIsSkipped = in.readByte() != 0;
        this.mIsMain = in.readByte() != 0;
        this.mEpisodeName = in.readString();
        this.mEpisodeInfo = in.readString();
        this.mSeasonName = in.readString();
        this.mSeasonDescription = in.readString();
        this.mIsRestart = in.readByte() != 0;
        this.mIsSelected = in.readByte() != 0;
        this.mEpisodeNum = in.readString();
        this.mIsMainForOOH = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; rebuilds a Program through the protected Parcel
     * constructor.
     */
    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    /**
     * Plain accessors for mGuidance, which is declared below them.
     */
    public String getmGuidance() {
        return mGuidance;
    }

    public void setmGuidance(String mGuidance) {
        this.mGuidance = mGuidance;
    }


    private String mGuidance;

    /**
     * Returns mId unchanged when it contains the DVB prefix anywhere. Otherwise it builds channel
     * DVB URL + "/" + trimmed start date + "/" + id, using the channel found by zap number.
     * Example: id "123" becomes "<dvbUrl>/<date>/123".
     */
    public String getUniqueProgramId() {
        if (mId.contains(DVB_PREFIX)) {
            return mId;
        } else {
            Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mChannelZap);
            return channel.getDvbUrl() + "/" + DateUtil.printTrimmedDateForTimer(mStartTime) + "/" + mId;
        }
    }

    /**
     * withZone keeps the instant and changes only the zone, so the new Date holds the same
     * milliseconds as mStartTime.
     */
    public Date getStartTimeUtc() {
        return new DateTime(mStartTime).withZone(DateTimeZone.UTC).toDate();
    }

    /**
     * Same conversion as getStartTimeUtc, applied to mEndTime.
     */
    public Date getEndTimeUtc() {
        return new DateTime(mEndTime).withZone(DateTimeZone.UTC).toDate();
    }

    // Matches exactly, or by suffix when only one of the ids is in DVB URL form
    public boolean doesIdMatch(String matchId) {
        // Empty or null ids on either side never match.
        if (TextUtils.isEmpty(mId) || TextUtils.isEmpty(matchId)) {
            return false;
        }

        if (mId.equals(matchId) ||
                (mId.startsWith(DVB_PREFIX) && !matchId.startsWith(DVB_PREFIX) && mId.endsWith(matchId)) ||
                (!mId.startsWith(DVB_PREFIX) && matchId.startsWith(DVB_PREFIX) && matchId.endsWith(mId))
                ) {
            return true;
        }
        return false;
    }

    /**
     * Exact channel id equality matches. When this id is in DVB form and the given one is not, the
     * zap number is resolved to a channel and that channel's DVB URL is compared instead. A bare
     * id here against a DVB id given returns false.
     */
    public boolean doesChannelMatch(String channelId, int channelZap) {
        // An empty or null channel id on this program never matches.
        if(TextUtils.isEmpty(mChannelId)) {
            return false;
        }

        if(mChannelId.equals(channelId)) {
            return true;
        } else {

            if(mChannelId.startsWith(DVB_PREFIX) && !channelId.startsWith(DVB_PREFIX)) {
                Channel matchChannel = ChannelsManager.INSTANCE.getChannelByZap(channelZap);
                if (mChannelId.equals(matchChannel.getDvbUrl())) {
                    return true;
                }
            }
        }


        return false;
    }
}
