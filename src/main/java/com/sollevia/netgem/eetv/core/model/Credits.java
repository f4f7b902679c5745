/*
 * Holds three name lists for a programme. It parcels them with writeStringList and reads them back
 * with createStringArrayList in the same order. A null list comes back as null, and a list of any
 * other type comes back as an ArrayList.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Presenter, director and actor names of a programme; each list may be null.
 */
public class Credits implements Parcelable {

    private List<String> mPresenters;
    private List<String> mDirectors;
    private List<String> mActors;

    public void setPresenters(List<String> presenters) {
        mPresenters = presenters;
    }

    public void setDirectors(List<String> directors) {
        mDirectors = directors;
    }

    public void setActors(List<String> actors) {
        mActors = actors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.mPresenters);
        dest.writeStringList(this.mDirectors);
        dest.writeStringList(this.mActors);
    }

    public Credits() {
    }

    protected Credits(Parcel in) {
        // The order must match writeToParcel: presenters, directors, actors. All three share one
        // type, so swapping two lines would silently swap the lists.
        this.mPresenters = in.createStringArrayList();
        this.mDirectors = in.createStringArrayList();
        this.mActors = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Credits> CREATOR = new Parcelable.Creator<Credits>() {
        @Override
        public Credits createFromParcel(Parcel source) {
            return new Credits(source);
        }

        @Override
        public Credits[] newArray(int size) {
            return new Credits[size];
        }
    };
}
