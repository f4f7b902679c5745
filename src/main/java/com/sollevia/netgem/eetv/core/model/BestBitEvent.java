/*
 * Carries one telecast with its start, end, title, hashtags, a best-bit time window and groups of
 * minute values, and moves through Android parcels. writeToParcel and the Parcel constructor
 * handle the same nine fields in the same order, so a field added to one must be added to the
 * other at the same position. getHighestPeak scans every group's minute values for the largest
 * one.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BestBitEvent implements Parcelable {

    private String mTelecastId;
    private Date mStart;
    private Date mEnd;
    private String mTitle;
    private boolean mIsDefinitiveBestBit;
    private List<String> mHashTags;
    private Date mBestBitStartTime;
    private Date mBestBitEndTime;
    private List<BestBitGroup> mBestBitGroups;

    public BestBitEvent() { }

    public String getTelecastId() {
        return mTelecastId;
    }

    public void setTelecastId(String telecastId) {
        mTelecastId = telecastId;
    }

    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        mStart = start;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isDefinitiveBestBit() {
        return mIsDefinitiveBestBit;
    }

    public void setDefinitiveBestBit(boolean definitiveBestBit) {
        mIsDefinitiveBestBit = definitiveBestBit;
    }

    public List<String> getHashTags() {
        return mHashTags;
    }

    public void setHashTags(List<String> hashTags) {
        mHashTags = hashTags;
    }

    public Date getBestBitStartTime() {
        return mBestBitStartTime;
    }

    public void setBestBitStartTime(Date bestBitStartTime) {
        mBestBitStartTime = bestBitStartTime;
    }

    public Date getBestBitEndTime() {
        return mBestBitEndTime;
    }

    public void setBestBitEndTime(Date bestBitEndTime) {
        mBestBitEndTime = bestBitEndTime;
    }

    public List<BestBitGroup> getBestBitGroups() {
        return mBestBitGroups;
    }

    public void setBestBitGroups(List<BestBitGroup> bestBitGroups) {
        mBestBitGroups = bestBitGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTelecastId);
        // Null dates are written as -1 and turned back into null on reading, so a Date whose time
        // is exactly -1 ms also comes back as null.
        dest.writeLong(this.mStart != null ? this.mStart.getTime() : -1);
        dest.writeLong(this.mEnd != null ? this.mEnd.getTime() : -1);
        dest.writeString(this.mTitle);
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.mIsDefinitiveBestBit ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.mHashTags);
        dest.writeLong(this.mBestBitStartTime != null ? this.mBestBitStartTime.getTime() : -1);
        dest.writeLong(this.mBestBitEndTime != null ? this.mBestBitEndTime.getTime() : -1);
        // The groups are written with writeList; the constructor reads them back into a fresh
        // ArrayList using BestBitGroup's class loader.
        dest.writeList(this.mBestBitGroups);
    }

    protected BestBitEvent(Parcel in) {
        this.mTelecastId = in.readString();
        long tmpMStart = in.readLong();
        this.mStart = tmpMStart == -1 ? null : new Date(tmpMStart);
        long tmpMEnd = in.readLong();
        this.mEnd = tmpMEnd == -1 ? null : new Date(tmpMEnd);
        this.mTitle = in.readString();
        this.mIsDefinitiveBestBit = in.readByte() != 0;
        this.mHashTags = in.createStringArrayList();
        long tmpMBestBitStartTime = in.readLong();
        this.mBestBitStartTime = tmpMBestBitStartTime == -1 ? null : new Date(tmpMBestBitStartTime);
        long tmpMBestBitEndTime = in.readLong();
        this.mBestBitEndTime = tmpMBestBitEndTime != -1 ? new Date(tmpMBestBitEndTime) : null;
        // The list is created before readList fills it, so the field is not left null after
        // unparcelling.
        this.mBestBitGroups = new ArrayList<>();
        in.readList(this.mBestBitGroups, BestBitGroup.class.getClassLoader());
    }

    /**
     * Lets Android rebuild events from a parcel through the protected constructor, and create
     * typed arrays of them.
     */
    public static final Parcelable.Creator<BestBitEvent> CREATOR = new Parcelable.Creator<BestBitEvent>() {
        @Override
        public BestBitEvent createFromParcel(Parcel source) {
            return new BestBitEvent(source);
        }

        @Override
        public BestBitEvent[] newArray(int size) {
            return new BestBitEvent[size];
        }
    };

    /**
     * Starts from 0, so with null or empty groups, or only negative values, the result is 0.
     * Groups [3, 7] and [5] give 7: the loop sees 3, then raises max to 7, then skips 5.
     */
    public int getHighestPeak() {
        int max = 0;
        if (mBestBitGroups != null) {
            for (BestBitGroup group : mBestBitGroups) {
                for (int minute : group.getMinutes()) {
                    if (minute > max) {
                        max = minute;
                    }
                }
            }
        }

        return max;
    }

}
