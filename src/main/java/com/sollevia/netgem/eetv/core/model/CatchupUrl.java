/*
 * Pairs a URL string with a type string and passes the pair as a Parcelable. Setters return this
 * so both values can be set in one chained expression.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CatchupUrl implements Parcelable {

    private String mUrl;
    private String mType;

    public String getUrl() {
        return mUrl;
    }

    public CatchupUrl setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getType() {
        return mType;
    }

    public CatchupUrl setType(String type) {
        mType = type;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        dest.writeString(this.mType);
    }

    public CatchupUrl() {
    }

    /**
     * Reads the URL and then the type, matching writeToParcel. Either string comes back null if it
     * was null when written.
     */
    protected CatchupUrl(Parcel in) {
        this.mUrl = in.readString();
        this.mType = in.readString();
    }

    public static final Parcelable.Creator<CatchupUrl> CREATOR = new Parcelable.Creator<CatchupUrl>() {
        @Override
        public CatchupUrl createFromParcel(Parcel source) {
            return new CatchupUrl(source);
        }

        @Override
        public CatchupUrl[] newArray(int size) {
            return new CatchupUrl[size];
        }
    };
}
