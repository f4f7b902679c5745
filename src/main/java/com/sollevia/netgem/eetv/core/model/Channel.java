/*
 * Describes a TV channel, with its id, name, zap number, flags, rank and links, and passes it as a
 * Parcelable. Identity rests only on the zap number: equals, hashCode and compareTo all use mZap.
 * Two channels with different ids but the same zap are therefore equal, collapse into one entry in
 * a HashSet, and sort next to each other. The layout written by writeToParcel must match the
 * Parcel constructor field by field.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Channel implements Parcelable, Comparable<Channel> {

    private String mId;
    private String mName;
    private int mZap;
    private boolean mIsTv;
    private boolean mHidden;
    private double mRank;
    private String mDvbUrl;
    private String mTwitterId;
    private String mLogo;
    private boolean mIsHD;
    private boolean mIsDvb;

    public String getId() {
        return mId;
    }

    /**
     * Joins the id and zap as text: id "bbc" with zap 101 gives "bbc101", and a null id gives
     * "null101". Different pairs can yield the same result, e.g. "a1" with 2 and "a" with 12 both
     * give "a12".
     */
    public String getCompositeId() {
        return mId + mZap;
    }

    public void setId(final String id) {
        this.mId = id;
    }

    public int getZap() {
        return mZap;
    }

    public void setZap(final int zap) {
        mZap = zap;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(final boolean hidden) {
        mHidden = hidden;
    }

    public double getRank() {
        return mRank;
    }

    public void setRank(final double rank) {
        mRank = rank;
    }

    public String getDvbUrl() {
        return mDvbUrl;
    }

    public void setDvbUrl(final String dvbUrl) {
        mDvbUrl = dvbUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(final String twitterId) {
        mTwitterId = twitterId;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(final String logo) {
        mLogo = logo;
    }

    public boolean isTv() {
        return mIsTv;
    }

    public void setTv(final boolean tv) {
        mIsTv = tv;
    }

    /**
     * Writes the same field as setIsHD, so either setter updates the HD flag.
     */
    public void setHD(final boolean HD) {
        mIsHD = HD;
    }

    public boolean isDvb() {
        return mIsDvb;
    }

    public void setDvb(final boolean dvb) {
        mIsDvb = dvb;
    }

    public Channel() {
    }

    @Override
    public int compareTo(@NonNull Channel channel) {
        // Compares zaps numerically, so zap 5 sorts before zap 12. The ordering agrees with equals
        // because both look only at the zap.
        return Integer.valueOf(this.mZap).compareTo(channel.getZap());
    }

    @Override
    public boolean equals(final Object o) {
        // Starts as true so the same-reference case needs no branch. Otherwise the classes must
        // match exactly, so a subclass instance is never equal to a plain Channel.
        boolean isEqual = true;

        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                isEqual = false;
            } else {
                Channel channel = (Channel) o;
                if (mZap != channel.mZap) {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Returning the zap keeps hashCode consistent with equals, which compares only the zap.
        return mZap;
    }

    public void setIsHD(final boolean isHD) {
        this.mIsHD = isHD;
    }

    public boolean isHD() {
        return mIsHD;
    }

    @Override
    public String toString() {
        // Includes only id, name, zap and the HD flag; the other fields do not appear in the text.
        return "Channel{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mZap=" + mZap +
                ", mIsHD=" + mIsHD +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeInt(this.mZap);
        dest.writeByte(this.mIsTv ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHidden ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.mRank);
        dest.writeString(this.mDvbUrl);
        dest.writeString(this.mTwitterId);
        dest.writeString(this.mLogo);
        dest.writeByte(this.mIsHD ? (byte) 1 : (byte) 0);
        // Ends with the DVB flag. The Parcel constructor reads these eleven values in the same
        // order, so a field added here must be read at the same position there.
        dest.writeByte((byte) (mIsDvb ? 1 : 0));
    }

    protected Channel(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mZap = in.readInt();
        this.mIsTv = in.readByte() != 0;
        this.mHidden = in.readByte() != 0;
        this.mRank = in.readDouble();
        this.mDvbUrl = in.readString();
        this.mTwitterId = in.readString();
        this.mLogo = in.readString();
        this.mIsHD = in.readByte() != 0;
        this.mIsDvb = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
