/*
 * Holds lists of available and expired rights names and makes them Parcelable, so they can be
 * passed between Android components.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserRights implements Parcelable {

    /**
     * Creator required by Parcelable; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<UserRights> CREATOR = new Creator<UserRights>() {
        @Override
        public UserRights createFromParcel(Parcel in) {
            return new UserRights(in);
        }

        @Override
        public UserRights[] newArray(int size) {
            return new UserRights[size];
        }
    };
    List<String> available;
    List<String> expired;

    /**
     * Reads the two lists in the same order that writeToParcel writes them; swapping either order
     * would exchange available and expired.
     */
    protected UserRights(Parcel in) {
        available = in.createStringArrayList();
        expired = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(available);
        dest.writeStringList(expired);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public List<String> getAvailable() {
        return available;
    }

    public void setAvailable(List<String> available) {
        this.available = available;
    }

    public List<String> getExpired() {
        return expired;
    }

    public void setExpired(List<String> expired) {
        this.expired = expired;
    }
}
