/*
 * Maps one channel entry from a cloud channel list onto a Channel model by copying or translating
 * each field it uses.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.Channel;

public class ChannelCloudResponse {

    private String iconUrl;
    private String channelName;
    private String epgChannelId;
    private int lcn;
    private int channelType;
    private boolean hidden;
    private boolean hd;
    private int fta;

    public Channel toChannel() {
        Channel channel = new Channel();
        // The logical channel number becomes the channel's zap number.
        channel.setZap(lcn);
        channel.setName(channelName);
        // The EPG channel id fills both the DVB URL and the id, so both hold the same string.
        channel.setDvbUrl(epgChannelId);
        channel.setId(epgChannelId);
        channel.setLogo(iconUrl);
        // Only channelType 1 marks the channel as TV; any other value gives false.
        channel.setTv(channelType == 1);
        channel.setHidden(hidden);
        channel.setIsHD(hd);
        return channel;
    }

}
