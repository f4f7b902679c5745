/*
 * A Parcelable holder for a PollingDelays block plus application and subscriber id strings,
 * rebuilt from a Parcel by CREATOR and editable through its setters.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoOohConfiguration implements Parcelable {

	/**
	 * The read order here must match writeToParcel: configuration, then applicationId, then
	 * subscriberId. Swapping two on one side only would put the strings into the wrong fields.
	 */
	protected InfoOohConfiguration(Parcel in) {
		// The nested PollingDelays is read with its own class loader so that its CREATOR resolves.
		configuration = in.readParcelable(PollingDelays.class.getClassLoader());
		applicationId = in.readString();
		subscriberId = in.readString();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(configuration, flags);
		dest.writeString(applicationId);
		dest.writeString(subscriberId);
	}

	public static final Parcelable.Creator<InfoOohConfiguration> CREATOR = new Parcelable.Creator<InfoOohConfiguration>() {
		@Override
		public InfoOohConfiguration createFromParcel(Parcel in) {
			return new InfoOohConfiguration(in);
		}

		@Override
		public InfoOohConfiguration[] newArray(int size) {
			return new InfoOohConfiguration[size];
		}
	};


	/**
	 * These fields are package-private, so code in this package can also assign them directly,
	 * besides using the setters.
	 */
	String applicationId;
	String subscriberId;
	PollingDelays configuration;

	public PollingDelays getConfiguration() {
		return configuration;
	}

	public void setConfiguration(PollingDelays configuration) {
		this.configuration = configuration;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
}
