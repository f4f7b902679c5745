/*
 * Holds a single PIN code string and makes it Parcelable, so it can be passed between Android
 * components. writeToParcel writes only that string, and the Parcel constructor reads it back in
 * the same position, so the two must stay in step if fields are added.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.os.Parcel;
import android.os.Parcelable;

public class PinWrapperRequest implements Parcelable {

    private String pinCode;

    public String getPinCode() {
        return pinCode;
    }

    /**
     * Returns this so that construction and setting can be chained, e.g. new
     * PinWrapperRequest().setPinCode(code).
     */
    public PinWrapperRequest setPinCode(String pinCode) {
        this.pinCode = pinCode;

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pinCode);
    }

    public PinWrapperRequest() {
    }

    protected PinWrapperRequest(Parcel in) {
        this.pinCode = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<PinWrapperRequest> CREATOR
            = new Creator<PinWrapperRequest>() {

        @Override
        public PinWrapperRequest createFromParcel(Parcel source) {
            return new PinWrapperRequest(source);
        }

        @Override
        public PinWrapperRequest[] newArray(int size) {
            return new PinWrapperRequest[size];
        }

    };

}
