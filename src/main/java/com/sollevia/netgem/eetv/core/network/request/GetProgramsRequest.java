/*
 * Collects the parameters of a programme-listing query in one mutable object whose setters return
 * the same instance, so calls can be chained and the result handed on. Channels can be given
 * either as string ids or as integer zap numbers, and setChannels chooses which list to fill from
 * the box location that BoxHelper reports. Apart from the Container, which starts non-null, every
 * field keeps its Java default until a setter runs.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetProgramsRequest {

    /**
     * Fixed value written by setEETVGroupBy; TEMPLATE below is the value written by
     * setEETVTemplate.
     */
    private static final String GROUP_BY = "channel";
    private static final String TEMPLATE = "eetv";

    private List<String> mChannelsIds;
    private String mSeriesId;
    private String mGroupBy;
    private boolean mIsForced;
    private int mEventCount;
    private String mChannelId;
    private Date mStartTime;
    private Date mEndTime;
    private String mTemplate;
    private List<Integer> mChannelsZaps;
    private int mChannelZap;
    /**
     * Created eagerly, so getContainer returns a non-null value unless setContainer is later
     * called with null.
     */
    private Container mContainer = new Container();

    public List<String> getChannelsIds() {
        return mChannelsIds;
    }

    public GetProgramsRequest setChannelsIds(List<String> channelsIds) {
        mChannelsIds = channelsIds;
        return this;
    }

    /**
     * Turns channels into the form the current location needs and replaces that list wholesale: in
     * home it builds zap numbers, out of home it builds DVB URLs, and if neither check holds,
     * neither list changes. The other list is left as it was, so both can end up set after earlier
     * calls. The argument must not be null, because its size is read first. Example: in home, [A,
     * null, B] gives [A.getZap(), B.getZap()], since null entries are skipped.
     */
    public GetProgramsRequest setChannels(List<Channel> channels) {
        if (BoxHelper.isInHome()) {
            mChannelsZaps = new ArrayList<>(channels.size());
            for (Channel channel : channels) {
                if (channel != null) {
                    mChannelsZaps.add(channel.getZap());
                }
            }
        } else if (BoxHelper.isOutOfHome()) {
            mChannelsIds = new ArrayList<>(channels.size());
            for (Channel channel : channels) {
                if (channel != null) {
                    mChannelsIds.add(channel.getDvbUrl());
                }
            }
        }
        return this;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public GetProgramsRequest setSeriesId(String seriesId) {
        mSeriesId = seriesId;
        return this;
    }

    public String getGroupBy() {
        return mGroupBy;
    }

    public GetProgramsRequest setGroupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public boolean isForced() {
        return mIsForced;
    }

    public GetProgramsRequest setForced(boolean aForced) {
        mIsForced = aForced;
        return this;
    }

    public int getEventCount() {
        return mEventCount;
    }

    public GetProgramsRequest setEventCount(int eventCount) {
        mEventCount = eventCount;
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public GetProgramsRequest setChannelId(String channelId) {
        mChannelId = channelId;
        return this;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public GetProgramsRequest setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public GetProgramsRequest setEndTime(Date endTime) {
        mEndTime = endTime;
        return this;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public GetProgramsRequest setTemplate(String template) {
        mTemplate = template;
        return this;
    }

    public GetProgramsRequest setEETVTemplate() {
        mTemplate = TEMPLATE;
        return this;
    }

    public GetProgramsRequest setEETVGroupBy() {
        mGroupBy = GROUP_BY;
        return this;
    }

    public List<Integer> getChannelsZaps() {
        return mChannelsZaps;
    }

    public GetProgramsRequest setChannelsZaps(List<Integer> channelsZaps) {
        mChannelsZaps = channelsZaps;
        return this;
    }

    public int getChannelZap() {
        return mChannelZap;
    }

    public GetProgramsRequest setChannelZap(int channelZap) {
        mChannelZap = channelZap;
        return this;
    }

    public Container getContainer() {
        return mContainer;
    }

    public GetProgramsRequest setContainer(Container container) {
        mContainer = container;
        return this;
    }

    /**
     * Nested holder of two fixed string settings, set by field initialisers; there are no
     * accessors here.
     */
    public static class Container {
        private String outputFormat = "json";
        private String withSynopsis = "true";
    }
}
