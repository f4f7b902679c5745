/*
 * Carries a list of Channel objects and lets it move between Android components as a Parcelable.
 * The parcel holds only the list. The Parcel constructor rebuilds it into a fresh ArrayList, and
 * CREATOR is the hook Android uses to call that constructor.
 */
package com.sollevia.netgem.eetv.core.network.pairing.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelResponse implements Parcelable {

    /**
     * Android looks up this static field by name when unparceling, and newArray only allocates a
     * typed array of the requested size.
     */
    public static final Parcelable.Creator<ChannelResponse> CREATOR = new Parcelable.Creator<ChannelResponse>() {
        @Override
        public ChannelResponse createFromParcel(Parcel source) {
            return new ChannelResponse(source);
        }

        @Override
        public ChannelResponse[] newArray(int size) {
            return new ChannelResponse[size];
        }
    };
    private List<Channel> channels;

    public ChannelResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element through Parcel's value writer, so every Channel must be a
        // type Parcel can write, such as a Parcelable.
        dest.writeList(channels);
    }

    protected ChannelResponse(Parcel in) {
        // readList appends into the list it is given, so an empty list is created first. The
        // Channel class loader lets the parcel resolve the element type.
        channels = new ArrayList<>();
        in.readList(channels, Channel.class.getClassLoader());
    }
}
