/*
 * Carries box info as four nested Parcelable parts (UserRights, InfoOohConfiguration, EpgInfo,
 * TwitterBoxInfo) so it can be passed between Android components through a Parcel. The rights
 * checks read userrights, and the other three parts are only handed out by getters.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoBoxResponse implements Parcelable {

	private UserRights userrights;

	private InfoOohConfiguration ooh;

	private EpgInfo epg;

	private TwitterBoxInfo twitter;

	/**
	 * Reads the four parts in the same order writeToParcel writes them. Each part uses its own
	 * class's loader so that its CREATOR can be found.
	 */
	protected InfoBoxResponse(Parcel in) {
		userrights = in.readParcelable(UserRights.class.getClassLoader());
		ooh = in.readParcelable(InfoOohConfiguration.class.getClassLoader());
		epg = in.readParcelable(EpgInfo.class.getClassLoader());
		twitter = in.readParcelable(TwitterBoxInfo.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(userrights, flags);
		dest.writeParcelable(ooh, flags);
		dest.writeParcelable(epg, flags);
		dest.writeParcelable(twitter, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InfoBoxResponse> CREATOR = new Parcelable.Creator<InfoBoxResponse>() {
		@Override
		public InfoBoxResponse createFromParcel(Parcel in) {
			return new InfoBoxResponse(in);
		}

		@Override
		public InfoBoxResponse[] newArray(int size) {
			return new InfoBoxResponse[size];
		}
	};

	/**
	 * True only when the expired collection of userrights contains the literal "moonstone"; false
	 * when userrights is null.
	 */
	public boolean isExpired() {
		return userrights != null ? userrights.getExpired().contains("moonstone") : false;
	}

	/**
	 * Checks userrights and then its available collection for null before the lookup, so a missing
	 * level gives false instead of throwing.
	 */
	public boolean isFeatureAvailable(String feature) {
		return userrights != null && userrights.getAvailable() != null && userrights.getAvailable().contains(feature);
	}

	public EpgInfo getEpg() {
		return epg;
	}

	public InfoOohConfiguration getOohConfig() {
		return ooh;
	}

	public TwitterBoxInfo getTwitterInfo() {
		return twitter;
	}

}
