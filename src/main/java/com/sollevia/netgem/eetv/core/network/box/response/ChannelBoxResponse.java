/*
 * Maps a channel read from the box onto the Channel model by copying each field into a new Channel
 * on every call.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Channel;

/**
 * Channel response class that retrieved from Box
 */
@SuppressWarnings("FieldCanBeLocal")
public class ChannelBoxResponse {

    private String id;
    private int zap;
    private boolean hidden;
    private double rank;
    private String dvbUrl;
    private boolean isRadio;
    private String name;
    private String twitterId;
    private String logo;
    private boolean isHD;
    private boolean isDVB;

    public Channel toChannel() {
        Channel channel = new Channel();

        channel.setId(this.id);
        channel.setZap(this.zap);
        channel.setHidden(this.hidden);
        channel.setRank(this.rank);
        channel.setDvbUrl(this.dvbUrl);
        channel.setName(this.name);
        channel.setTwitterId(this.twitterId);
        channel.setLogo(this.logo);
        // The box sends a radio flag, but Channel stores whether the channel is TV, so the value
        // is inverted; isRadio true gives setTv(false).
        channel.setTv(!isRadio);
        channel.setIsHD(isHD);
        channel.setDvb(isDVB);

        return channel;
    }
}
