/*
 * Lists the kinds of playable item, each with a display name and a lower-case box-type code.
 * getProgramTypeFromBoxType maps codes back to constants, and parcelling stores only the ordinal.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public enum ProgramType implements Parcelable {
    LIVE("Live","live"),
    TIMESHIFT("Timeshift","timeshift"),
    RECORDING("Recording", "rec"),
    ONGOING_RECORDING("Recording","ongoingrec"),
    SUMMARY("Summary","summary"),
    REPLAY("Replay","catchup"),
    START_OVER("Restart","startover"),
    FUTURE("Future","future"),
    /**
     * Shares both strings with LIVE, so box-type lookup cannot return it.
     */
    LOCALMEDIA("Live","live");

    private String mType;
    private String mBoxType;

    ProgramType(String type, String boxType) {
        mType = type;
        mBoxType = boxType;
    }

    public String getName() {
        return mType;
    }

    public String getBoxType() { return mBoxType; }

    /**
     * Case-insensitive match in declaration order, returning the first hit. "live" always gives
     * LIVE, never LOCALMEDIA. Null, empty or unknown codes give null.
     */
    public static ProgramType getProgramTypeFromBoxType(String boxType) {
        if(!TextUtils.isEmpty(boxType)) {
            for (ProgramType type : ProgramType.values()) {
                if (type.getBoxType().equalsIgnoreCase(boxType)) {
                    return type;
                }
            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; reading indexes values(), so both sides rely on the same
        // constant order.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<ProgramType> CREATOR = new Creator<ProgramType>() {
        @Override
        public ProgramType createFromParcel(Parcel in) {
            return ProgramType.values()[in.readInt()];
        }

        @Override
        public ProgramType[] newArray(int size) {
            return new ProgramType[size];
        }
    };
}
