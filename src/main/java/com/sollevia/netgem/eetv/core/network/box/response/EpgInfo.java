/*
 * Carries the warning-words string of the box info and can be passed between components as a
 * Parcelable, which writes and reads back that single string and nothing else. The field is
 * package-private, so code in this package can read or set it without the getter.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EPG section of the box info: the warning words used for the blacklist.
 */
public class EpgInfo implements Parcelable {

	public static final Parcelable.Creator<EpgInfo> CREATOR = new Parcelable.Creator<EpgInfo>() {
		@Override
		public EpgInfo createFromParcel(Parcel in) {
			return new EpgInfo(in);
		}

		@Override
		public EpgInfo[] newArray(int size) {
			return new EpgInfo[size];
		}
	};

	String warningWords;

	protected EpgInfo(Parcel in) {
		warningWords = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(warningWords);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getWarningWords() {
		return warningWords;
	}
}
