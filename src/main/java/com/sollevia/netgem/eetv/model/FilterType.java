/*
 * Maps each list filter choice to a string resource for its title, and wraps a choice with an
 * enabled flag so it can be shown as a parcelable popup radio item. toInteger and fromInteger
 * convert to and from a small integer code that only tells PHOTOS and VIDEOS apart; every other
 * constant encodes as 0, which decodes to ALL. A Wrapper is written to a Parcel as the constant's
 * ordinal followed by one flag byte, and is read back in that same order.
 */
package com.sollevia.netgem.eetv.model;

import android.os.Parcel;
import android.support.annotation.StringRes;

import com.sollevia.netgem.eetv.R;

public enum FilterType {

    ALL(R.string.grid_filter_type_all),
    RESTART(R.string.grid_filter_type_restart),
    ALL_RECORDINGS(R.string.grid_filter_type_all_recordings),
    /**
     * ALL_REPLAYS uses the same title resource as ALL, so the two read alike in a popup.
     */
    ALL_REPLAYS(R.string.grid_filter_type_all),
    SCHEDULED(R.string.grid_filter_type_scheduled),
    UNWATCHED(R.string.grid_filter_type_unwatched),
    PART_WATCHED(R.string.grid_filter_type_part_watched),
    WATCHED(R.string.grid_filter_type_watched),
    LAST_CHANCE(R.string.grid_filter_type_last_chance),
    LAST_NIGHT(R.string.grid_filter_type_last_night),
    LIVE_TV(R.string.live_tv_lower),
    RECORDINGS(R.string.recordings_lower),
    REPLAY(R.string.replay_lower),
    COMING_SOON(R.string.coming_soon),
    TRENDING_ON_TWITTER(R.string.grid_filter_trending_on_twitter),
    HIDDEN(R.string.hidden),
    PHOTOS(R.string.grid_filter_photos),
    VIDEOS(R.string.grid_filter_videos),
    HD(R.string.grid_filter_hd);

    private int mTitle;

    FilterType(@StringRes final int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }

    /**
     * Switching on a null argument throws NullPointerException. Round trip example:
     * toInteger(VIDEOS) is 2 and fromInteger(2) is VIDEOS, but toInteger(HD) is 0 and
     * fromInteger(0) gives ALL.
     */
    public static int toInteger(final FilterType filterType) {
        int result;
        switch (filterType) {
            case PHOTOS:
                result = 1;
                break;
            case VIDEOS:
                result = 2;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Any value other than 1 or 2, including negatives, yields ALL.
     */
    public static FilterType fromInteger(final int value) {
        FilterType type;
        switch (value) {
            case 1:
                type = PHOTOS;
                break;
            case 2:
                type = VIDEOS;
                break;
            default:
                type = ALL;
                break;
        }
        return type;
    }

    /**
     * Pairs one filter constant with whether its radio button can be chosen.
     */
    public static class Wrapper implements RadioButtonPopupItem {
        private FilterType mFilterType;
        private boolean mIsEnabled;

        public static Wrapper create(final FilterType filterType, final boolean isEnabled) {
            final Wrapper filterTypeWrapper = new Wrapper();
            filterTypeWrapper.mFilterType = filterType;
            filterTypeWrapper.mIsEnabled = isEnabled;
            return filterTypeWrapper;
        }

        public FilterType getFilterType() {
            return mFilterType;
        }

        @Override
        public int getTitle() {
            // Needs a non-null filter type, and a Wrapper built with the no-argument constructor
            // has none.
            return mFilterType.getTitle();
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
            // Encodes the constant by ordinal, with -1 meaning no type, so reordering or inserting
            // constants changes what stored ordinals decode to.
            dest.writeInt(this.mFilterType == null ? -1 : this.mFilterType.ordinal());
            dest.writeByte(this.mIsEnabled ? (byte) 1 : (byte) 0);
        }

        public Wrapper() {
        }

        /**
         * Reads fields in the exact order writeToParcel wrote them. The ordinal indexes values(),
         * so a number outside the constant range throws.
         */
        protected Wrapper(final Parcel in) {
            final int tmpMFilterType = in.readInt();
            this.mFilterType = tmpMFilterType == -1 ? null : FilterType.values()[tmpMFilterType];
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

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (this != o) {
                if (o == null || getClass() != o.getClass()) {
                    result = false;
                } else {
                    final Wrapper wrapper = (Wrapper) o;
                    // Both the flag and the constant must match, so the same filter enabled and
                    // disabled are unequal.
                    if (mIsEnabled != wrapper.mIsEnabled) {
                        result = false;
                    } else if (mFilterType != wrapper.mFilterType) {
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            final int result = (mFilterType != null ? mFilterType.hashCode() : 0);
            // Mixes the flag into the constant's hash, so wrappers that are equal, and share both,
            // hash alike.
            return 31 * result + (mIsEnabled ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Wrapper{" +
                    "mFilterType=" + mFilterType +
                    ", mIsEnabled=" + mIsEnabled +
                    '}';
        }
    }

}
