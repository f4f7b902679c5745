/*
 * Holds the fromEvent part of a programme's custom data, filled from JSON by Gson. It is
 * Parcelable, so Android can pass it through a Parcel: writeToParcel writes the single field, and
 * CREATOR rebuilds the object through the Parcel constructor.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramCustomData implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ProgramCustomData> CREATOR = new Parcelable.Creator<ProgramCustomData>() {
        @Override
        public ProgramCustomData createFromParcel(Parcel in) {
            return new ProgramCustomData(in);
        }

        @Override
        public ProgramCustomData[] newArray(int size) {
            return new ProgramCustomData[size];
        }
    };

    @Expose
    @SerializedName("fromEvent")
    private ProgramCustomDataFromEvent fromEvent;

    /**
     * This constructor must read the fields in the order that writeToParcel writes them; the class
     * loader lets the nested Parcelable be found.
     */
    protected ProgramCustomData(Parcel in) {
        fromEvent = in.readParcelable(ProgramCustomDataFromEvent.class.getClassLoader());
    }

    public ProgramCustomDataFromEvent getFromEvent() {
        return fromEvent;
    }

    public void setFromEvent(ProgramCustomDataFromEvent fromEvent) {
        this.fromEvent = fromEvent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing through writeParcelable needs ProgramCustomDataFromEvent to be Parcelable
        // itself.
        dest.writeParcelable(fromEvent, flags);
    }

}
