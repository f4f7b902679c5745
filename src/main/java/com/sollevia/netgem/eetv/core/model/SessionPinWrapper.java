/*
 * Holds a video session PIN wrapper together with a parental-control reset flag. The flag is
 * filled from a JSON field through a Gson name mapping. The object is parcelled as the PIN wrapper
 * followed by the flag byte.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SessionPinWrapper implements Parcelable {

    private VideoSessionPinWrapper pinCode;

    /**
     * Gson maps the JSON key "resetPC" onto this field.
     */
    @SerializedName("resetPC")
    private boolean isResetPC;

    public VideoSessionPinWrapper getPinCode() {
        return pinCode;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public SessionPinWrapper setPinCode(VideoSessionPinWrapper pinCode) {
        this.pinCode = pinCode;
        return this;
    }

    /**
     * Starts with an empty PIN wrapper, so getPinCode is non-null after no-argument construction,
     * including when Gson builds the object and the JSON omits pinCode.
     */
    public SessionPinWrapper() {
        pinCode = new VideoSessionPinWrapper();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isResetPC is parceled after the pin wrapper, so an unparceled instance keeps the flag.
        dest.writeParcelable(this.pinCode, flags);
        dest.writeByte(this.isResetPC ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the wrapper and then the flag, in the order writeToParcel wrote them.
     */
    protected SessionPinWrapper(Parcel in) {
        this.pinCode = in.readParcelable(VideoSessionPinWrapper.class.getClassLoader());
        this.isResetPC = in.readByte() != 0;
    }

    public static final Creator<SessionPinWrapper> CREATOR = new Creator<SessionPinWrapper>() {
        @Override
        public SessionPinWrapper createFromParcel(Parcel source) {
            return new SessionPinWrapper(source);
        }

        @Override
        public SessionPinWrapper[] newArray(int size) {
            return new SessionPinWrapper[size];
        }
    };

    public boolean isResetPC() {
        return isResetPC;
    }

    public void setResetPC(boolean resetPC) {
        isResetPC = resetPC;
    }
}
