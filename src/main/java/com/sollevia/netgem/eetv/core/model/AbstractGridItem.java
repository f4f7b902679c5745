/*
 * Base for grid items that hold a status and a descriptor type. Only the status goes into a
 * parcel, so an unparcelled item has a null descriptor type and getDescriptorType reports NONE for
 * it.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractGridItem implements GridItem, Parcelable {

    protected GridItemStatus mGridItemStatus;
    protected DescriptorType mDescriptorType;

    @Override
    public void setDescriptorType(DescriptorType descriptorType) {
        mDescriptorType = descriptorType;
    }

    @Override
    public void setGridItemStatus(GridItemStatus gridItemStatus) {
        mGridItemStatus = gridItemStatus;
    }

    @Override
    public GridItemStatus getGridItemStatus() {
        return mGridItemStatus;
    }

    @Override
    public DescriptorType getDescriptorType() {
        // An unset type falls back to NONE, so callers never get null here.
        return mDescriptorType != null ? mDescriptorType : DescriptorType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mGridItemStatus, flags);
    }

    public AbstractGridItem() { }

    protected AbstractGridItem(Parcel in) {
        // Reads the single value that writeToParcel writes; subclasses that add fields must read
        // them after this, in their own write order.
        mGridItemStatus = in.readParcelable(GridItemStatus.class.getClassLoader());
    }

}
