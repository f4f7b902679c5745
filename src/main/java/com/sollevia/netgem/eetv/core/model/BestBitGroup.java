/*
 * Holds one ordered list of integer minute values that can be appended to and sent through a
 * parcel. The list is created where it is declared, so it already exists when the Parcel
 * constructor's readList appends the written values into it.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BestBitGroup implements Parcelable {

    private List<Integer> mMinutes = new ArrayList<>();

    public BestBitGroup() { }

    public List<Integer> getMinutes() {
        return mMinutes;
    }

    public void addMinute(int bestBit) {
        mMinutes.add(bestBit);
    }

    /**
     * The null check only matters if the list field is ever set to null, since it is initialised
     * at declaration.
     */
    public boolean isEmpty() {
        return mMinutes == null || mMinutes.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mMinutes);
    }

    protected BestBitGroup(Parcel in) {
        // readList appends to the existing list; Integer's class loader is used to resolve each
        // boxed element.
        in.readList(this.mMinutes, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<BestBitGroup> CREATOR
            = new Parcelable.Creator<BestBitGroup>() {
        @Override
        public BestBitGroup createFromParcel(Parcel source) {
            return new BestBitGroup(source);
        }

        @Override
        public BestBitGroup[] newArray(int size) {
            return new BestBitGroup[size];
        }
    };

}
