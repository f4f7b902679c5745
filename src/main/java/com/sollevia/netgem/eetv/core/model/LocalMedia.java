/*
 * Holds the metadata of one media store photo or video, all set through the constructor, and
 * presents it as a grid item. Title and name both give the display name, and the start time is the
 * date taken. The channel, programme, progress and ready-to-watch members return null, 0 or false.
 * The object is parcelled after the parent's fields and sorts through compareTo.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A photo or video from the device media store, shown as a grid item. It has no channel or
 * programme. The natural order is newest first, then by file path.
 */
public class LocalMedia extends AbstractGridItem implements Comparable<LocalMedia> {

    private String mFilePath;
    private String mDisplayName;
    private Date mDateTaken;
    private String mDateFormated;
    private String mAlbumName;
    private String mContentType;
    private int mWidth;
    private int mHeight;
    private long mSize;
    private int mOrientation;
    /**
     * Position of this item in the whole list. It is the only field with a setter, so it is the
     * only value that can change after construction.
     */
    private int mGlobalPosition;
    private boolean mIsImage;

    public LocalMedia(String filePath, String displayName, Date dateTaken, String dateFormated, String albumName,
                      String contentType, int width, int height, long size, int orientation, int globalPosition,
                      boolean isImage) {
        mFilePath = filePath;
        mDisplayName = displayName;
        mDateTaken = dateTaken;
        mDateFormated = dateFormated;
        mAlbumName = albumName;
        mContentType = contentType;
        mWidth = width;
        mHeight = height;
        mSize = size;
        mOrientation = orientation;
        mGlobalPosition = globalPosition;
        mIsImage = isImage;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Date getDateTaken() {
        return mDateTaken;
    }

    public String getDateFormated() {
        return mDateFormated;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getSize() {
        return mSize;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getGlobalPosition() {
        return mGlobalPosition;
    }

    public void setGlobalPosition(int globalPosition) {
        mGlobalPosition = globalPosition;
    }

    public boolean isImage() {
        return mIsImage;
    }

    @Override
    public String getTitle() {
        return mDisplayName;
    }

    @Override
    public String getName() {
        return mDisplayName;
    }

    @Override
    public Date getStartTime() {
        return mDateTaken;
    }

    @Override
    public String getChannelId() {
        return null;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public int getChannelZap() {
        return 0;
    }

    @Override
    public Program getWrappedProgram() {
        return null;
    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    @Override
    public int getCurrentProgress() {
        return 0;
    }

    @Override
    public int getReadyToWatchCount() {
        return 0;
    }

    @Override
    public int compareTo(LocalMedia other) {
        // other is compared first, so later dates sort first: an item taken at 2000 ms comes
        // before one taken at 1000 ms. Both dates must be non-null because getTime is called on
        // each, yet the Parcel constructor can restore a null date.
        int byDate = Long.compare(other.mDateTaken.getTime(), mDateTaken.getTime());
        // Equal dates fall back to string order of the file path, so with the same time "a.jpg"
        // sorts before "b.jpg". mFilePath must also be non-null.
        return byDate != 0 ? byDate : mFilePath.compareTo(other.mFilePath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields first; the Parcel constructor calls super(in) before reading, which keeps
        // the two sides in step.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mDisplayName);
        // A null date is written as -1, and the constructor turns -1 back into null.
        dest.writeLong(this.mDateTaken != null ? this.mDateTaken.getTime() : -1);
        dest.writeString(this.mDateFormated);
        dest.writeString(this.mAlbumName);
        dest.writeString(this.mContentType);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeLong(this.mSize);
        dest.writeInt(this.mOrientation);
        dest.writeInt(this.mGlobalPosition);
        // The boolean is written as one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte(this.mIsImage ? (byte) 1 : (byte) 0);
    }

    protected LocalMedia(Parcel in) {
        super(in);
        this.mFilePath = in.readString();
        this.mDisplayName = in.readString();
        long tmpDateTaken = in.readLong();
        this.mDateTaken = tmpDateTaken == -1 ? null : new Date(tmpDateTaken);
        this.mDateFormated = in.readString();
        this.mAlbumName = in.readString();
        this.mContentType = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mSize = in.readLong();
        this.mOrientation = in.readInt();
        this.mGlobalPosition = in.readInt();
        this.mIsImage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
