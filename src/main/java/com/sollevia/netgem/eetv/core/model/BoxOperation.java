/*
 * Holds one named operation with a timestamp and a true/false status, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * three fields in the same order: name, date, then status.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxOperation implements Parcelable {

    public static final Creator<BoxOperation> CREATOR = new Creator<BoxOperation>() {
        @Override
        public BoxOperation createFromParcel(Parcel in) {
            return new BoxOperation(in);
        }

        @Override
        public BoxOperation[] newArray(int size) {
            return new BoxOperation[size];
        }
    };
    private String mName;
    private long mDate;
    private boolean mStatus;

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(final long date) {
        mDate = date;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setStatus(final boolean status) {
        this.mStatus = status;
    }

    public BoxOperation() {
    }

    public BoxOperation(final String name, final long date, final boolean status) {
        mName = name;
        mDate = date;
        mStatus = status;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any reordering on one side
     * shifts every later value.
     */
    protected BoxOperation(final Parcel in) {
        mName = in.readString();
        mDate = in.readLong();
        // The status travels as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        mStatus = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mName);
        dest.writeLong(mDate);
        dest.writeByte((byte) (mStatus ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
