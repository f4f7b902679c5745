/*
 * Bundles catchup information, a download-to-go string and disk information, with chaining
 * setters, and parcels them for passing between Android components. The fields are written and
 * read in the same order: catchup, download string, disk. The two nested objects go in as
 * parcelables and the string is written directly.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MiscInfoPackage implements Parcelable {
    private CatchupInformation mCatchupInformation;
    private String mDownloadToGo;
    private DiskInformation mDiskInformation;

    public CatchupInformation getCatchupInformation() {
        return mCatchupInformation;
    }

    public MiscInfoPackage setCatchupInformation(CatchupInformation catchupInformation) {
        mCatchupInformation = catchupInformation;
        return this;
    }

    public String getDownloadToGo() {
        return mDownloadToGo;
    }

    public MiscInfoPackage setDownloadToGo(String downloadToGo) {
        mDownloadToGo = downloadToGo;
        return this;
    }

    public DiskInformation getDiskInformation() {
        return mDiskInformation;
    }

    public MiscInfoPackage setDiskInformation(DiskInformation diskInformation) {
        mDiskInformation = diskInformation;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mCatchupInformation, flags);
        // The string sits between the two parcelables in the stream, so moving any of the three
        // writes without matching the constructor misreads every field after it.
        dest.writeString(this.mDownloadToGo);
        dest.writeParcelable(this.mDiskInformation, flags);
    }

    public MiscInfoPackage() {
    }

    /**
     * The class loaders of the nested types let Android resolve those types when reading them
     * back.
     */
    protected MiscInfoPackage(Parcel in) {
        this.mCatchupInformation = in.readParcelable(CatchupInformation.class.getClassLoader());
        this.mDownloadToGo = in.readString();
        this.mDiskInformation = in.readParcelable(DiskInformation.class.getClassLoader());
    }

    public static final Parcelable.Creator<MiscInfoPackage> CREATOR = new Parcelable.Creator<MiscInfoPackage>() {
        @Override
        public MiscInfoPackage createFromParcel(Parcel source) {
            return new MiscInfoPackage(source);
        }

        @Override
        public MiscInfoPackage[] newArray(int size) {
            return new MiscInfoPackage[size];
        }
    };
}
