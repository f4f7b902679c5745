package com.sollevia.netgem.eetv.core.network.cloud.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fromEvent part of a command's custom data. No caller reads its content, so nothing of it
 * is kept.
 */
public class ProgramCustomDataFromEvent implements Parcelable {

    public static final Parcelable.Creator<ProgramCustomDataFromEvent> CREATOR = new Parcelable.Creator<ProgramCustomDataFromEvent>() {
        @Override
        public ProgramCustomDataFromEvent createFromParcel(Parcel in) {
            return new ProgramCustomDataFromEvent(in);
        }

        @Override
        public ProgramCustomDataFromEvent[] newArray(int size) {
            return new ProgramCustomDataFromEvent[size];
        }
    };

    protected ProgramCustomDataFromEvent(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
