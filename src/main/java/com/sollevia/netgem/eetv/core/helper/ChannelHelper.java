/*
 * Queries and filters on Channel lists. Favourite and hidden checks ask ChannelsManager for
 * current data on every call, and the list filters return new lists, leaving the input unchanged.
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChannelHelper {

    private ChannelHelper() {
    }

    /**
     * A null channel is never a favourite. Otherwise it matches on zap number against the
     * favourite map's keys.
     */
    public static boolean isFavorite(Channel channel) {
        return channel != null && isFavorite(channel.getZap());
    }

    /**
     * Does a linear scan of the key set and stops at the first equal zap.
     */
    private static boolean isFavorite(int zap) {
        boolean isFavorite = false;

        Set<Integer> integers = ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet();
        for (int favoriteZap : integers) {
            if (favoriteZap == zap) {
                isFavorite = true;
                break;
            }
        }

        return isFavorite;
    }

    /**
     * Unlike filterOutRadios, this method and getHiddenChannels(List) throw on a null list instead
     * of returning an empty one.
     */
    public static List<Channel> hideHiddenChannels(List<Channel> channels) {
        List<Channel> filteredChannels = new ArrayList<>();
        for (Channel channel : channels) {
            if (!channel.isHidden()) {
                filteredChannels.add(channel);
            }
        }
        return filteredChannels;
    }

    /**
     * A null input gives an empty list. Only channels whose isTv is true are kept.
     */
    public static List<Channel> filterOutRadios(List<Channel> channelsToFilter) {

        List<Channel> channels = new ArrayList<>();

        if (channelsToFilter != null) {

            for (Channel channel : channelsToFilter) {
                if (channel.isTv()) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    public static List<Channel> getHiddenChannels(List<Channel> channels) {
        List<Channel> hiddenChannels = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.isHidden()) {
                hiddenChannels.add(channel);
            }
        }
        return hiddenChannels;
    }

    /**
     * Pulls the channel list with the flag set to true before filtering, so each call goes back to
     * ChannelsManager.
     */
    public static List<Channel> getHiddenChannels() {
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels(true);
        return getHiddenChannels(channels);
    }

    /**
     * Rebuilds the hidden list on every call, then looks for the first matching zap.
     */
    public static boolean isHiddenChannel(int channelZap) {
        boolean result = false;
        List<Channel> hiddenChannels = getHiddenChannels();
        for (Channel channel : hiddenChannels) {
            if (channel.getZap() == channelZap) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the zap of the first channel whose id equals the argument, or -1 when none matches.
     */
    public static int getChannelZapFromId(String id) {
        int result = -1;
        for (Channel channel : ChannelsManager.INSTANCE.getChannels()) {
            if (channel.getId().equals(id)) {
                result = channel.getZap();
                break;
            }
        }
        return result;
    }
}
