package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;

/**
 * An audio track of the content playing on the box. The id is what the box expects when the track is selected.
 */
public class AudioElement implements LanguageInterface {

	public static final Creator<AudioElement> CREATOR = new Creator<AudioElement>() {
		@Override
		public AudioElement createFromParcel(Parcel in) {
			return new AudioElement(in);
		}

		@Override
		public AudioElement[] newArray(int size) {
			return new AudioElement[size];
		}
	};

	private long id;
	private String name;
	private String language;

	protected AudioElement(Parcel in) {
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
