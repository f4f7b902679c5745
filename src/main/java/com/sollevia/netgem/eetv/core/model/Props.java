/*
 * Holds two programme identifiers and parcels them as two strings, CRID first, then prog id. The
 * Parcel constructor reads them back in the same order, and null strings come back as null. Only
 * the prog id has a getter.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Programme identifiers of a timer instance.
 */
public class Props implements Parcelable {

    private String mProgramCRID;
    private String mProgId;

    public void setProgramCRID(String programCRID) {
        mProgramCRID = programCRID;
    }

    public String getProgId() {
        return mProgId;
    }

    public void setProgId(String progId) {
        mProgId = progId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mProgramCRID);
        dest.writeString(this.mProgId);
    }

    public Props() {
    }

    protected Props(Parcel in) {
        // Both values are strings, so reading them in the wrong order would swap them without any
        // error.
        this.mProgramCRID = in.readString();
        this.mProgId = in.readString();
    }

    public static final Parcelable.Creator<Props> CREATOR = new Parcelable.Creator<Props>() {
        @Override
        public Props createFromParcel(Parcel source) {
            return new Props(source);
        }

        @Override
        public Props[] newArray(int size) {
            return new Props[size];
        }
    };
}
