/*
 * Stores six string attributes of a service (event subscription URL, id, type, control URL, SCPD
 * URL and SID) and can be sent either as a Parcelable or through Java serialization. Each field
 * starts as an empty string, so a default-built instance never holds null. A parcel that carried a
 * null string restores null, though.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * None of the six fields is transient, so all of them are included when an instance is written
 * with Java serialization.
 */
public class BoxService implements Parcelable, Serializable {

    private String mEventSubURL = "";
    private String mServiceId = "";
    private String mServiceType = "";
    private String mControlURL = "";
    private String mSCPDURL = "";
    private String mSID = "";

    public BoxService() {
        super();
    }

    public static final Creator CREATOR = new Creator() {
        public BoxService createFromParcel(Parcel in) {
            return new BoxService(in);
        }

        public BoxService[] newArray(int size) {
            return new BoxService[size];
        }
    };

    /**
     * The six readString calls must follow writeToParcel's order. Every field is a String, so
     * swapping two reads would fail silently and put one URL into another's field.
     */
    public BoxService(Parcel in) {
        mEventSubURL = in.readString();
        mServiceId = in.readString();
        mServiceType = in.readString();
        mControlURL = in.readString();
        mSCPDURL = in.readString();
        mSID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventSubURL);
        dest.writeString(mServiceId);
        dest.writeString(mServiceType);
        dest.writeString(mControlURL);
        dest.writeString(mSCPDURL);
        dest.writeString(mSID);
    }

    public String getEventSubURL() {
        return mEventSubURL;
    }

    public void setEventSubURL(String mEventSubURL) {
        this.mEventSubURL = mEventSubURL;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    public void setControlURL(String controlURL) {
        mControlURL = controlURL;
    }

    public void setSCPDURL(String SCPDURL) {
        mSCPDURL = SCPDURL;
    }

    public String getSID() {
        return mSID;
    }

    public void setSID(String SID) {
        mSID = SID;
    }

}
