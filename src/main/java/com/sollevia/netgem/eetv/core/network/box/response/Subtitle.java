package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;

/**
 * A subtitle track of the content playing on the box. The id is what the box expects when the track is selected.
 */
public class Subtitle implements LanguageInterface {

	public static final Creator<Subtitle> CREATOR = new Creator<Subtitle>() {
		@Override
		public Subtitle createFromParcel(Parcel in) {
			return new Subtitle(in);
		}

		@Override
		public Subtitle[] newArray(int size) {
			return new Subtitle[size];
		}
	};

	private long id;
	private String name;
	private String language;

	protected Subtitle(Parcel in) {
		id = in.readLong();
		name = in.readString();
		language = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(language);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getId() {
		return id;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * For LanguageInterface purpose
	 */
	@Override
	public String getTitle() {
		return name;
	}
}
