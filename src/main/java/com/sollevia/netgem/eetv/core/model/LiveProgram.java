/*
 * Adapts a Program into a grid item for live content. Almost every getter forwards to the wrapped
 * program, the progress bar is always shown, there is no ready-to-watch count or descriptor, and
 * the title is the program's name. Parcelling writes only the wrapped program, so the object
 * round-trips through the program alone.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevia.netgem.eetv.core.manager.ChannelsManager;

import java.util.Date;

public class LiveProgram extends AbstractGridItem {
    private Program mProgram;

    public LiveProgram(Program program) {
        mProgram = program;
    }

    /**
     * The title goes through getName, so the title and the name always match.
     */
    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean hasProgressBar() {
        return true;
    }

    @Override
    public int getCurrentProgress() {
        return mProgram.getCurrentProgress();
    }

    @Override
    public String getChannelId() {
        return mProgram.getChannelId();
    }

    @Override
    public int getChannelZap() {
        return mProgram.getChannelZap();
    }

    @Override
    public String getChannelName() {
        return mProgram.getChannelName();
    }

    @Override
    public Program getWrappedProgram() {
        return mProgram;
    }

    @Override
    public int getReadyToWatchCount() {
        return 0;
    }

    @Override
    public DescriptorType getDescriptorType() {
        return DescriptorType.NONE;
    }

    @Override
    public Date getStartTime() {
        return mProgram.getStartTime();
    }

    @Override
    public String getName() {
        return mProgram.getName();
    }

    /**
     * Looks the channel up in the shared ChannelsManager by the program's zap number twice, once
     * for the null check and once to read isHD. A channel that is not found gives false.
     */
    public boolean isHD(){
        return ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap())!=null && ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap()).isHD();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mProgram, flags);
    }

    /**
     * Restores the program using Program's class loader, which Android needs in order to find that
     * class when unparcelling.
     */
    protected LiveProgram(Parcel in) {
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiveProgram> CREATOR = new Parcelable.Creator<LiveProgram>() {
        @Override
        public LiveProgram createFromParcel(Parcel source) {
            return new LiveProgram(source);
        }

        @Override
        public LiveProgram[] newArray(int size) {
            return new LiveProgram[size];
        }
    };
}
