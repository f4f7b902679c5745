/*
 * Holds the settings of one timer: start and end dates, priority, margins, channel, program,
 * instance list and several identifiers. It can be passed between Android components as a
 * Parcelable. Each setter returns this, so one expression can build the whole object.
 * writeToParcel and the protected Parcel constructor handle the same fields in the same order, and
 * CREATOR rebuilds instances through that constructor. Dates travel as epoch milliseconds, with -1
 * standing for a null Date.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class TimerConfig implements Parcelable {

    private String mNb;
    private Date mStartTime;
    private int mPriority;
    private Date mEndTime;
    private String mUcid;
    private Program mProgram;
    /**
     * This list is parceled last, after mIsDeviceProperty, even though it is declared here, so its
     * place in the parcel does not follow declaration order.
     */
    private List<Program> mOOHEvents;
    private String mRepeat;
    private String mFile;
    private boolean mDownloadToGo;
    private String mChannelId;
    private History mHistory;
    private Program mFocusedProgram;
    private Date mSleepDate;
    private List<Instance> mInstanceList;
    private String mDeviceName;
    private int mNpvrId;
    private int mNpvrSeriesId;
    private int mMarginBefore;
    private int mMarginAfter;
    private int mChannelZap;
    private String mName;
    private String mPath;
    private boolean mIsDeviceProperty;

    public String getNb() {
        return mNb;
    }

    /**
     * Returns this so calls can be chained, for example new
     * TimerConfig().setNb(nb).setPriority(2).setMarginBefore(5).
     */
    public TimerConfig setNb(final String nb) {
        this.mNb = nb;
        return this;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public TimerConfig setStartTime(final Date startTime) {
        this.mStartTime = startTime;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public TimerConfig setPriority(final int priority) {
        this.mPriority = priority;
        return this;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public TimerConfig setEndTime(final Date endTime) {
        this.mEndTime = endTime;
        return this;
    }

    public String getUcid() {
        return mUcid;
    }

    public TimerConfig setUcid(final String ucid) {
        this.mUcid = ucid;
        return this;
    }

    public Program getProgram() {
        return mProgram;
    }

    public TimerConfig setProgram(final Program program) {
        this.mProgram = program;
        return this;
    }

    public List<Program> getOOHEvents() {
        return mOOHEvents;
    }

    /**
     * Stores the reference that was passed in without copying it, so later changes the caller
     * makes to that list show up in this object.
     */
    public TimerConfig setOOHEvents(final List<Program> OOHEvents) {
        this.mOOHEvents = OOHEvents;
        return this;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public TimerConfig setRepeat(final String repeat) {
        this.mRepeat = repeat;
        return this;
    }

    public String getFile() {
        return mFile;
    }

    public TimerConfig setFile(final String file) {
        this.mFile = file;
        return this;
    }

    public boolean isDownloadToGo() {
        return mDownloadToGo;
    }

    public TimerConfig setDownloadToGo(final boolean downloadToGo) {
        this.mDownloadToGo = downloadToGo;
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public TimerConfig setChannelId(final String channelId) {
        this.mChannelId = channelId;
        return this;
    }

    public History getHistory() {
        return mHistory;
    }

    public TimerConfig setHistory(final History history) {
        this.mHistory = history;
        return this;
    }

    public Program getFocusedProgram() {
        return mFocusedProgram;
    }

    public TimerConfig setFocusedProgram(final Program focusedProgram) {
        this.mFocusedProgram = focusedProgram;
        return this;
    }

    public Date getSleepDate() {
        return mSleepDate;
    }

    public TimerConfig setSleepDate(final Date sleepDate) {
        this.mSleepDate = sleepDate;
        return this;
    }

    public List<Instance> getInstanceList() {
        return mInstanceList;
    }

    /**
     * Stores the caller's list reference as is. A null list is allowed, and it goes through a
     * parcel round trip as null.
     */
    public TimerConfig setInstanceList(final List<Instance> instanceList) {
        this.mInstanceList = instanceList;
        return this;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public TimerConfig setDeviceName(final String deviceName) {
        this.mDeviceName = deviceName;
        return this;
    }

    public int getNpvrId() {
        return mNpvrId;
    }

    public TimerConfig setNpvrId(final int npvrId) {
        this.mNpvrId = npvrId;
        return this;
    }

    public int getNpvrSeriesId() {
        return mNpvrSeriesId;
    }

    public TimerConfig setNpvrSeriesId(final int npvrSeriesId) {
        this.mNpvrSeriesId = npvrSeriesId;
        return this;
    }

    public int getMarginBefore() {
        return mMarginBefore;
    }

    public TimerConfig setMarginBefore(final int marginBefore) {
        this.mMarginBefore = marginBefore;
        return this;
    }

    public int getMarginAfter() {
        return mMarginAfter;
    }

    public TimerConfig setMarginAfter(final int marginAfter) {
        this.mMarginAfter = marginAfter;
        return this;
    }

    public int getChannelZap() {
        return mChannelZap;
    }

    public TimerConfig setChannelZap(final int channelZap) {
        this.mChannelZap = channelZap;
        return this;
    }

    public String getName() {
        return mName;
    }

    public TimerConfig setName(final String name) {
        this.mName = name;
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public TimerConfig setPath(final String path) {
        this.mPath = path;
        return this;
    }

    public boolean isDeviceProperty() {
        return mIsDeviceProperty;
    }

    public TimerConfig setDeviceProperty(final boolean deviceProperty) {
        this.mIsDeviceProperty = deviceProperty;
        return this;
    }

    /**
     * Leaves every reference null, every int 0 and both booleans false. An explicit no-arg
     * constructor is needed because declaring the Parcel constructor removes Java's implicit
     * default one.
     */
    public TimerConfig() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here is the wire format. Each write must line up one-for-one with a read
        // in TimerConfig(Parcel), or every later field decodes as the wrong value.
        dest.writeString(this.mNb);
        // A null Date is written as -1 and any other as getTime(). A Date whose time is exactly -1
        // ms therefore reads back as null.
        dest.writeLong(this.mStartTime != null ? this.mStartTime.getTime() : -1);
        dest.writeInt(this.mPriority);
        dest.writeLong(this.mEndTime != null ? this.mEndTime.getTime() : -1);
        dest.writeString(this.mUcid);
        // writeParcelable records the concrete class name before the object and accepts null,
        // which the reader turns back into null.
        dest.writeParcelable(this.mProgram, flags);
        dest.writeString(this.mRepeat);
        dest.writeString(this.mFile);
        // A boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.mDownloadToGo ? (byte) 1 : (byte) 0);
        // writeTypedList writes the size and then each element. A null list is written as size -1,
        // which createTypedArrayList reads back as null.
        dest.writeTypedList(mInstanceList);
        dest.writeString(this.mChannelId);
        dest.writeParcelable(this.mHistory, flags);
        dest.writeParcelable(this.mFocusedProgram, flags);
        dest.writeLong(this.mSleepDate != null ? this.mSleepDate.getTime() : -1);
        dest.writeString(this.mDeviceName);
        dest.writeInt(this.mNpvrId);
        dest.writeInt(this.mNpvrSeriesId);
        dest.writeInt(this.mMarginBefore);
        dest.writeInt(this.mMarginAfter);
        dest.writeInt(this.mChannelZap);
        dest.writeString(this.mName);
        dest.writeString(this.mPath);
        dest.writeByte(mIsDeviceProperty ? (byte) 1 : (byte) 0);
        // Written last, so the constructor must also read it last, after the device-property byte.
        dest.writeTypedList(mOOHEvents);
    }

    /**
     * Mirrors writeToParcel field by field. A new field must be added at the same position in both
     * methods.
     */
    protected TimerConfig(final Parcel in) {
        this.mNb = in.readString();
        final long tmpMStartTime = in.readLong();
        // Turns the -1 marker back into null. Any other value, including 0, becomes a Date at that
        // many milliseconds since the epoch.
        this.mStartTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        this.mPriority = in.readInt();
        final long tmpMEndTime = in.readLong();
        this.mEndTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        this.mUcid = in.readString();
        // The class loader of Program is passed so the parcel can resolve the class name that
        // writeParcelable stored.
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        this.mRepeat = in.readString();
        this.mFile = in.readString();
        // Any nonzero byte reads as true, which matches the 1/0 encoding used when writing.
        this.mDownloadToGo = in.readByte() != 0;
        // Instance.CREATOR builds each element. A size of -1 yields a null list rather than an
        // empty one.
        this.mInstanceList = in.createTypedArrayList(Instance.CREATOR);
        this.mChannelId = in.readString();
        this.mHistory = in.readParcelable(History.class.getClassLoader());
        this.mFocusedProgram = in.readParcelable(Program.class.getClassLoader());
        final long tmpMSleepDate = in.readLong();
        this.mSleepDate = tmpMSleepDate == -1 ? null : new Date(tmpMSleepDate);
        this.mDeviceName = in.readString();
        this.mNpvrId = in.readInt();
        this.mNpvrSeriesId = in.readInt();
        this.mMarginBefore = in.readInt();
        this.mMarginAfter = in.readInt();
        this.mChannelZap = in.readInt();
        this.mName = in.readString();
        this.mPath = in.readString();
        mIsDeviceProperty = in.readByte() != 0;
        mOOHEvents = in.createTypedArrayList(Program.CREATOR);
    }

    /**
     * Android locates this field by the name CREATOR when it unparcels a TimerConfig, so it must
     * stay public, static and named exactly this.
     */
    public static final Creator<TimerConfig> CREATOR = new Creator<TimerConfig>() {
        @Override
        public TimerConfig createFromParcel(final Parcel source) {
            return new TimerConfig(source);
        }

        @Override
        public TimerConfig[] newArray(final int size) {
            // The array comes back filled with nulls; the framework fills the slots itself.
            return new TimerConfig[size];
        }
    };


}
