/*
 * Parcelable request naming a live channel by id and UCID, with a zap number. writeToParcel and
 * the Parcel constructor must keep the same order (id, UCID, zap), since Parcel reads values back
 * by position rather than by name.
 */
package com.sollevia.netgem.eetv.core.network.request;

import android.os.Parcel;
import android.os.Parcelable;

public class FlickLiveRequest implements Parcelable {

    public static final Parcelable.Creator<FlickLiveRequest> CREATOR = new Parcelable.Creator<FlickLiveRequest>() {
        @Override
        public FlickLiveRequest createFromParcel(Parcel source) {
            return new FlickLiveRequest(source);
        }

        @Override
        public FlickLiveRequest[] newArray(int size) {
            return new FlickLiveRequest[size];
        }
    };
    private String mChannelId;
    private String mChannelUCID;
    private int mZap;

    public FlickLiveRequest() {
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * These setters return void, unlike the chained setters of the non-parcelable requests.
     */
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getChannelUCID() {
        return mChannelUCID;
    }

    public void setChannelUCID(String channelUCID) {
        mChannelUCID = channelUCID;
    }

    public int getZap() {
        return mZap;
    }

    public void setZap(int zap) {
        mZap = zap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset id comes back as null after a round trip.
        dest.writeString(this.mChannelId);
        dest.writeString(this.mChannelUCID);
        dest.writeInt(this.mZap);
    }

    protected FlickLiveRequest(Parcel in) {
        this.mChannelId = in.readString();
        this.mChannelUCID = in.readString();
        this.mZap = in.readInt();
    }
}
