/*
 * Defines an EPG data source that exposes channels and their programs by index and creates the
 * view holders used to show them.
 */
package com.sollevia.netgem.eetv.core.model;

import android.content.Context;

import java.util.List;

public interface IEpg {
    boolean hasData();
    int getChannelCount();
    Channel getChannel(int index);
    List<Program> getPrograms(int index);
    Program getProgram(int channelIndex, int programIndex);
    IEpgChannelViewHolder createChannelViewHolder(Context c);
    IEpgProgramViewHolder createProgramViewHolder(Context c);
}
