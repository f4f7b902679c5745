/*
 * Request body of two strings, the application id and the challenge, which can also be passed
 * between components as a Parcelable. writeToParcel writes applicationId and then challenge, and
 * the Parcel constructor reads them in that order; changing the order on only one side would swap
 * the two values.
 */
package com.sollevia.netgem.eetv.core.network.pairing.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Preregister body: the device application id and the HMAC of it keyed by the PIN.
 */
public class PinRequest implements Parcelable {

    public static final Parcelable.Creator<PinRequest> CREATOR = new Parcelable.Creator<PinRequest>() {
        @Override
        public PinRequest createFromParcel(Parcel source) {
            return new PinRequest(source);
        }

        @Override
        public PinRequest[] newArray(int size) {
            return new PinRequest[size];
        }
    };
    private String applicationId;
    private String challenge;

    public PinRequest(String applicationId, String challenge) {
        this.applicationId = applicationId;
        this.challenge = challenge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.applicationId);
        dest.writeString(this.challenge);
    }

    /**
     * Reads in write order; a null string that was written comes back as null.
     */
    protected PinRequest(Parcel in) {
        this.applicationId = in.readString();
        this.challenge = in.readString();
    }
}
