/*
 * Maps list sort orders to title string resources, and wraps one with an enabled flag as a
 * parcelable popup radio item. toInteger and fromInteger convert to an integer code that only
 * distinguishes ALBUM, ALPHABETIC and DATE. fromInteger falls back to DATE, so constants without
 * their own code come back as DATE. A Wrapper parcels the constant's ordinal, or -1 when there is
 * none, then a flag byte, and reads them back in that order.
 */
package com.sollevia.netgem.eetv.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import com.sollevia.netgem.eetv.R;

public enum SortType {

    CHANNEL_NUMBER(R.string.grid_sort_type_channel_number),
    CATEGORY(R.string.grid_sort_type_category),
    MOST_POPULAR(R.string.grid_sort_type_most_popular),
    DATE(R.string.grid_sort_type_date),
    CHANNEL(R.string.grid_sort_type_channel),
    ALPHABETIC(R.string.grid_sort_type_alphabetic),
    PROGRAMME_TYPE(R.string.programme_type),
    ALBUM(R.string.grid_sort_type_album);

    private int mTitle;

    SortType(@StringRes final int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }


    /**
     * Switching on null throws NullPointerException. Example: toInteger(CHANNEL) is 0 and
     * fromInteger(0) is DATE; toInteger(DATE) is 3, which fromInteger also turns into DATE through
     * its default branch.
     */
    public static int toInteger(final SortType sortType) {
        int result;
        switch (sortType) {
            case ALBUM:
                result = 1;
                break;
            case ALPHABETIC:
                result = 2;
                break;
            case DATE:
                result = 3;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * There is no case 3, so 0, 3 and every other unmatched value land on DATE.
     */
    public static SortType fromInteger(final int value) {
        SortType type;
        switch (value) {
            case 1:
                type = ALBUM;
                break;
            case 2:
                type = ALPHABETIC;
                break;
            default:
                type = DATE;
                break;
        }
        return type;
    }

    /**
     * Pairs one sort constant with whether its radio button can be chosen.
     */
    public static class Wrapper implements RadioButtonPopupItem {
        private SortType mSortType;
        private boolean mIsEnabled;

        public static Wrapper create(final SortType sortType, final boolean isEnabled) {
            final Wrapper sortTypeWrapper = new Wrapper();
            sortTypeWrapper.mSortType = sortType;
            sortTypeWrapper.mIsEnabled = isEnabled;
            return sortTypeWrapper;
        }

        public SortType getSortType() {
            return mSortType;
        }

        @Override
        public int getTitle() {
            // Needs a non-null sort type, which the no-argument constructor leaves unset.
            return mSortType.getTitle();
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Stores the ordinal, so the order of the constants above must stay fixed for parcels
            // to decode to the same sort.
            dest.writeInt(this.mSortType == null ? -1 : this.mSortType.ordinal());
            dest.writeByte(this.mIsEnabled ? (byte) 1 : (byte) 0);
        }

        public Wrapper() {
        }

        protected Wrapper(final Parcel in) {
            final int tmpMSortType = in.readInt();
            // Reads in write order; an ordinal outside the constant range makes values() throw.
            this.mSortType = tmpMSortType == -1 ? null : SortType.values()[tmpMSortType];
            this.mIsEnabled = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(final Parcel source) {
                return new Wrapper(source);
            }

            @Override
            public Wrapper[] newArray(final int size) {
                return new Wrapper[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (this != o) {
                if (o == null || getClass() != o.getClass()) {
                    result = false;
                } else {
                    final Wrapper wrapper = (Wrapper) o;
                    // Flag and constant must both match for equality, unlike the option wrapper,
                    // which checks only the constant.
                    if (mIsEnabled != wrapper.mIsEnabled) {
                        result = false;
                    } else if (mSortType != wrapper.mSortType) {
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            final int result = (mSortType != null ? mSortType.hashCode() : 0);
            // Example: the same constant hashes one higher when enabled than when disabled, 31
            // times the constant's hash plus 1.
            return 31 * result + (mIsEnabled ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Wrapper{" +
                    "mSortType=" + mSortType +
                    ", mIsEnabled=" + mIsEnabled +
                    '}';
        }
    }

}
