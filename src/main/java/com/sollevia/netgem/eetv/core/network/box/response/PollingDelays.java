/*
 * A Parcelable holder of three polling delay values, kept as the strings they arrive as. Nothing
 * here parses or checks them.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PollingDelays implements  Parcelable{
	String stblistpollingdelay;
	String commandspollingdelay;
	String npvrpollingdelay ;


	/**
	 * Reads in the same order writeToParcel writes: stblist, then commands, then npvr. Reordering
	 * one side only would shift the values into the wrong fields.
	 */
	protected PollingDelays(Parcel in) {
		stblistpollingdelay = in.readString();
		commandspollingdelay = in.readString();
		npvrpollingdelay = in.readString();
	}

	public static final Creator<PollingDelays> CREATOR = new Creator<PollingDelays>() {
		@Override
		public PollingDelays createFromParcel(Parcel in) {
			return new PollingDelays(in);
		}

		@Override
		public PollingDelays[] newArray(int size) {
			return new PollingDelays[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stblistpollingdelay);
		dest.writeString(commandspollingdelay);
		dest.writeString(npvrpollingdelay);
	}

	public String getStblistpollingdelay() {
		return stblistpollingdelay;
	}

	public void setStblistpollingdelay(String stblistpollingdelay) {
		this.stblistpollingdelay = stblistpollingdelay;
	}

	public String getCommandspollingdelay() {
		return commandspollingdelay;
	}

	public void setCommandspollingdelay(String commandspollingdelay) {
		this.commandspollingdelay = commandspollingdelay;
	}

	public String getNpvrpollingdelay() {
		return npvrpollingdelay;
	}

	public void setNpvrpollingdelay(String npvrpollingdelay) {
		this.npvrpollingdelay = npvrpollingdelay;
	}
}
