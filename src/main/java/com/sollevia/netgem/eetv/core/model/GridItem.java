/*
 * Contract for parcelable grid items exposing a wrapped Program, channel and timing data, a
 * descriptor type, progress and a GridItemStatus. GridItemStatus builds its flags from the wrapped
 * program, the descriptor and getReadyToWatchCount.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcelable;

import java.util.Date;

public interface GridItem extends Parcelable{

    enum DescriptorType {
        RECORDING,
        REPLAY,
        RECORDING_OR_REPLAY,
        LOCAL_MEDIA,
        NONE
    }

    String getTitle();

    String getName();

    Date getStartTime();

    String getChannelId();

    String getChannelName();

    int getChannelZap();

    Program getWrappedProgram();

    DescriptorType getDescriptorType();

    void setDescriptorType(DescriptorType descriptorType);

    boolean hasProgressBar();

    int getCurrentProgress();

    GridItemStatus getGridItemStatus();

    void setGridItemStatus(GridItemStatus gridItemStatus);

    int getReadyToWatchCount();
}
