/*
 * Builds a programme-guide query from channel ids, a template name, a start date and a programme
 * count. Channel ids can come either from Channel objects, via their DVB URL, or from raw strings.
 * Both setters copy into a new list owned by the request.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgRequest {

    /**
     * Both setters copy into a new ArrayList, so later changes to the caller's list do not reach
     * it. The getter, however, returns this internal list itself.
     */
    private List<String> mChannelsIds;
    private String mTemplate;
    private Date mFromDate;
    /**
     * Defaults to 1 when setProgramsCount is never called.
     */
    private int mProgramsCount = 1;

    public EpgRequest setChannels(List<Channel> channels) {
        // A null argument leaves any earlier ids in place rather than clearing them. An empty list
        // replaces them with an empty list.
        if (channels != null) {
            mChannelsIds = new ArrayList<>(channels.size());
            for (Channel channel : channels) {
                // Each channel adds its DVB URL, keeping input order: three channels give three
                // URLs. A null element would throw a NullPointerException here.
                mChannelsIds.add(channel.getDvbUrl());
            }
        }
        return this;
    }

    public EpgRequest setChannelsIds(List<String> channelsIds) {
        if (channelsIds != null) {
            mChannelsIds = new ArrayList<>(channelsIds);
        }
        return this;
    }

    public EpgRequest setTemplate(String template) {
        mTemplate = template;
        return this;
    }

    public EpgRequest setFromDate(Date fromDate) {
        mFromDate = fromDate;
        return this;
    }

    public EpgRequest setProgramsCount(int programsCount) {
        mProgramsCount = programsCount;
        return this;
    }

    public List<String> getChannelsIds() {
        return mChannelsIds;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public Date getFromDate() {
        return mFromDate;
    }

    public int getProgramsCount() {
        return mProgramsCount;
    }
}
