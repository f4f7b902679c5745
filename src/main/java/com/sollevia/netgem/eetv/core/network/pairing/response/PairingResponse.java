/*
 * Holds the result of a pairing call: hosts, a success flag, a subscriber id and a reason string,
 * exposed through plain getters and setters and made Parcelable. writeToParcel and the Parcel
 * constructor handle hosts, success and subscriberId in that fixed order. Parcel reads values back
 * by position, so the two methods must always change together.
 */
package com.sollevia.netgem.eetv.core.network.pairing.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.model.Hosts;

public class PairingResponse implements Parcelable {

    public static final Parcelable.Creator<PairingResponse> CREATOR = new Parcelable.Creator<PairingResponse>() {
        @Override
        public PairingResponse createFromParcel(Parcel source) {
            return new PairingResponse(source);
        }

        @Override
        public PairingResponse[] newArray(int size) {
            return new PairingResponse[size];
        }
    };
    private Hosts hosts;
    private boolean success;
    private String subscriberId;
    private String reason;

    public PairingResponse() {
    }

    public Hosts getHosts() {
        return hosts;
    }

    public void setHosts(Hosts hosts) {
        this.hosts = hosts;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.hosts, 0);
        // success is stored inverted: true is written as 0 and false as 1. The Parcel constructor
        // undoes this by treating 0 as true, so both sides must keep the same encoding.
        dest.writeInt(!this.success ? 1 : 0);
        dest.writeString(this.subscriberId);
    }

    protected PairingResponse(Parcel in) {
        // The Hosts class loader lets readParcelable resolve the type written by writeParcelable.
        this.hosts = in.readParcelable(Hosts.class.getClassLoader());
        this.setSuccess(in.readInt() == 0);
        this.subscriberId = in.readString();
    }
}
