/*
 * Holds a PIN code together with a try count. Gson serializes the count under the JSON key "try",
 * and the object can be passed as a Parcelable.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoSessionPinWrapper implements Parcelable {

    /**
     * try is a Java keyword and cannot be a field name, so the annotation maps this field to the
     * JSON key "try".
     */
    @SerializedName("try")
    private int mTry;
    private String code;

    public String getCode() {
        return code;
    }

    public VideoSessionPinWrapper setCode(final String code) {
        this.code = code;
        return this;
    }

    public int getTry() {
        return mTry;
    }

    public VideoSessionPinWrapper setTry(final int aTry) {
        this.mTry = aTry;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Code is written before the try count, and the Parcel constructor reads them in that same
        // order.
        dest.writeString(this.code);
        dest.writeInt(this.mTry);
    }

    /**
     * The try count that every object built with the public constructor starts with.
     */
    public static final int TRY = 1;

    /**
     * Sets mTry to 1. When Gson uses this constructor, that value stays whenever the JSON has no
     * "try" key.
     */
    public VideoSessionPinWrapper() {
        mTry = TRY;
    }

    /**
     * Takes mTry from the parcel rather than from TRY, so a sent count of 3 arrives as 3.
     */
    protected VideoSessionPinWrapper(final Parcel in) {
        this.code = in.readString();
        this.mTry = in.readInt();
    }

    public static final Creator<VideoSessionPinWrapper> CREATOR = new Creator<VideoSessionPinWrapper>() {
        @Override
        public VideoSessionPinWrapper createFromParcel(final Parcel source) {
            return new VideoSessionPinWrapper(source);
        }

        @Override
        public VideoSessionPinWrapper[] newArray(final int size) {
            return new VideoSessionPinWrapper[size];
        }
    };
}
