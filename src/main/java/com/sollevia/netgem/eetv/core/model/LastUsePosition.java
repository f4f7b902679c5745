/*
 * Wraps one int position so it can be passed between Android components as a Parcelable. The
 * position is written and read back as a single int, and it is 0 when the object is built without
 * a value.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LastUsePosition implements Parcelable {
    private int mLastPosition;

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        mLastPosition = lastPosition;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLastPosition);
    }

    public LastUsePosition() {
    }

    protected LastUsePosition(Parcel in) {
        this.mLastPosition = in.readInt();
    }

    /**
     * Android looks up this CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<LastUsePosition> CREATOR = new Creator<LastUsePosition>() {
        @Override
        public LastUsePosition createFromParcel(Parcel source) {
            return new LastUsePosition(source);
        }

        @Override
        public LastUsePosition[] newArray(int size) {
            return new LastUsePosition[size];
        }
    };
}
