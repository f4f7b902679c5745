/*
 * Carries the immediate reply to a platform command, made up of a command id, an integer status
 * code and an execution time kept as text. It is a Parcelable, writing and reading the three
 * fields in one fixed order. The setters return the instance so a reply can be built in one chain.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformCommandImmediate implements Parcelable {

    private String mCommandId;
    /**
     * Because this is a primitive, an unset status code reads as 0 and is parcelled as 0.
     */
    private int mStatusCode;
    /**
     * The execution time is stored as a String, so it travels as plain text with no epoch or -1
     * conversion.
     */
    private String mExecutionTime;

    public String getCommandId() {
        return mCommandId;
    }

    public PlatformCommandImmediate setCommandId(String commandId) {
        this.mCommandId = commandId;
        return this;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public PlatformCommandImmediate setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
        return this;
    }

    public String getExecutionTime() {
        return mExecutionTime;
    }

    public PlatformCommandImmediate setExecutionTime(String executionTime) {
        this.mExecutionTime = executionTime;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCommandId);
        dest.writeInt(this.mStatusCode);
        dest.writeString(this.mExecutionTime);
    }

    public PlatformCommandImmediate() {
    }

    /**
     * Reads the command id, status code and execution time in the order writeToParcel writes them,
     * and changing that order would misplace the values.
     */
    protected PlatformCommandImmediate(Parcel in) {
        this.mCommandId = in.readString();
        this.mStatusCode = in.readInt();
        this.mExecutionTime = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild replies and to allocate typed arrays of them.
     */
    public static final Creator<PlatformCommandImmediate> CREATOR = new Creator<PlatformCommandImmediate>() {
        @Override
        public PlatformCommandImmediate createFromParcel(Parcel source) {
            return new PlatformCommandImmediate(source);
        }

        @Override
        public PlatformCommandImmediate[] newArray(int size) {
            return new PlatformCommandImmediate[size];
        }
    };
}
