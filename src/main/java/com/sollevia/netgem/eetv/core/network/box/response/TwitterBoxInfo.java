/*
 * Carries the URL string of the box info and can be passed between components as a Parcelable,
 * which writes and reads back that single string and nothing else. The field is package-private,
 * so code in this package can read or set it without the getter.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Twitter section of the box info: the base URL of the Twitter service.
 */
public class TwitterBoxInfo implements Parcelable {

	public static final Parcelable.Creator<TwitterBoxInfo> CREATOR = new Parcelable.Creator<TwitterBoxInfo>() {
		@Override
		public TwitterBoxInfo createFromParcel(Parcel in) {
			return new TwitterBoxInfo(in);
		}

		@Override
		public TwitterBoxInfo[] newArray(int size) {
			return new TwitterBoxInfo[size];
		}
	};

	String url;

	protected TwitterBoxInfo(Parcel in) {
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getUrl() {
		return url;
	}
}
