/*
 * Maps recording choices (series, single episode, stop) to title string resources, and wraps one
 * with an enabled flag as a parcelable popup radio item. The Wrapper parcels the constant's
 * ordinal, or -1 when there is none, followed by one flag byte, and reads them back in the same
 * order. Unlike the filter and sort wrappers, its equality and hash look only at the constant.
 */
package com.sollevia.netgem.eetv.model;

import android.os.Parcel;
import android.support.annotation.StringRes;

import com.sollevia.netgem.eetv.R;

public enum OptionType {

    SERIES(R.string.series_option),
    THIS_EPISODE(R.string.this_episode_option),
    RECORD_ONLY_THIS_EPISODE(R.string.only_this_episode_option),
    STOP_RECORDING(R.string.stop_recording_option);

    private int mTitle;

    OptionType(@StringRes final int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }

    public static class Wrapper implements RadioButtonPopupItem {
        private OptionType mOptionType;
        private boolean mIsEnabled;

        public static Wrapper create(final OptionType optionType, final boolean isEnabled) {
            final Wrapper optionTypeWrapper = new Wrapper();
            optionTypeWrapper.mOptionType = optionType;
            optionTypeWrapper.mIsEnabled = isEnabled;
            return optionTypeWrapper;
        }

        public OptionType getOptionType() {
            return mOptionType;
        }

        @Override
        public int getTitle() {
            // Requires a non-null option type, which the no-argument constructor leaves unset.
            return mOptionType.getTitle();
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (this != o) {
                if (o == null || getClass() != o.getClass()) {
                    result = false;
                } else {
                    final Wrapper wrapper = (Wrapper) o;
                    // The enabled flag is not compared here, so an enabled and a disabled wrapper
                    // of the same option are equal.
                    if (mOptionType != wrapper.mOptionType) {
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Hash uses only the constant, matching equals; null hashes to 0.
            return mOptionType != null ? mOptionType.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The ordinal depends on constant order, so reordering constants changes what earlier
            // parcels decode to.
            dest.writeInt(this.mOptionType == null ? -1 : this.mOptionType.ordinal());
            dest.writeByte(this.mIsEnabled ? (byte) 1 : (byte) 0);
        }

        public Wrapper() {
        }

        protected Wrapper(final Parcel in) {
            final int tmpMOptionType = in.readInt();
            // The values() lookup throws for any ordinal outside the constant range.
            this.mOptionType = tmpMOptionType == -1 ? null : OptionType.values()[tmpMOptionType];
            this.mIsEnabled = in.readByte() != 0;
        }

        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(final Parcel source) {
                return new Wrapper(source);
            }

            @Override
            public Wrapper[] newArray(final int size) {
                return new Wrapper[size];
            }
        };
    }

}
