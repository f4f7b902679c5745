/*
 * Parcelable request naming a recording by record id, with a position and a summary flag. Fields
 * are written and read in the same order (position, record id, summary) because Parcel is
 * positional.
 */
package com.sollevia.netgem.eetv.core.network.request;

import android.os.Parcel;
import android.os.Parcelable;

public class FlickRecordingRequest implements Parcelable {

    public static final Parcelable.Creator<FlickRecordingRequest> CREATOR = new Parcelable.Creator<FlickRecordingRequest>() {
        @Override
        public FlickRecordingRequest createFromParcel(Parcel source) {
            return new FlickRecordingRequest(source);
        }

        @Override
        public FlickRecordingRequest[] newArray(int size) {
            return new FlickRecordingRequest[size];
        }
    };
    /**
     * position is a long with no unit fixed here, and it defaults to 0.
     */
    private long mPosition;
    private String mRecordId;
    private boolean mIsSummary;

    public FlickRecordingRequest() {
    }

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        mRecordId = recordId;
    }

    public boolean isSummary() {
        return mIsSummary;
    }

    public void setSummary(boolean summary) {
        mIsSummary = summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mPosition);
        dest.writeString(this.mRecordId);
        // The boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(this.mIsSummary ? (byte) 1 : (byte) 0);
    }

    protected FlickRecordingRequest(Parcel in) {
        this.mPosition = in.readLong();
        this.mRecordId = in.readString();
        this.mIsSummary = in.readByte() != 0;
    }
}
