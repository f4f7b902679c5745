/*
 * Caches the channels keyed by zap number, favourite zaps with the time each was added, a map from
 * zap to logo path, and the current live zap. Channels, logo map and live zap are saved in one
 * private preferences file, and favourites in another. Readers call ensureData or
 * ensureFavoriteData, which reload a map from its JSON only while that map is null or empty.
 * setChannels replaces the channel map, saves it and posts a ChannelsCountEvent with the new count
 * on the default EventBus. The constructor reads preferences through CoreManager's application
 * context, so CoreManager must be set up first.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.ChannelHelper;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.ChannelsCountEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.greenrobot.eventbus.EventBus;

public enum ChannelsManager {

    INSTANCE;

    private static final String PREF_FILENAME = "ChannelsManager.dat";
    private static final String PREF_FAVORITE_FILENAME = "FavoriteChannelsManager.dat";

    private static final String PREF_CHANNELS_KEY = "PREF_CHANNELS_KEY";

    private static final String PREF_CHANNEL_LOGO_BINDING_MAP = "PREF_CHANNEL_LOGO_BINDING_MAP";

    private static final String PREF_CURRENT_LIVE_CHANNEL_KEY = "PREF_CURRENT_LIVE_CHANNEL_KEY";

    private static final String PREF_FAVORITE_CHANNEL_IDS_KEY = "PREF_FAVORITE_CHANNEL_IDS_KEY";

    /**
     * Because this is a ConcurrentSkipListMap, values() come out in ascending zap order, and
     * reloads keep that type.
     */
    private volatile Map<Integer, Channel> mChannels;
    private volatile Map<Integer, Long> mFavoriteChannelZaps;
    private volatile SparseArrayCompat<String> mChannelLogosBindingMap;

    private volatile int mCurrentLiveChannelZap = 0;

    private volatile Gson mGson;

    /**
     * This flag is set after the first non-empty setChannels, even when setBindingMap added
     * nothing because the box was not in home. After that, later channel lists never change the
     * logo paths.
     */
    private boolean mIsMapPopulated;

    ChannelsManager() {
        mGson = new Gson();
        mChannels = new ConcurrentSkipListMap<>();
        mFavoriteChannelZaps = new ConcurrentSkipListMap<>();
        mChannelLogosBindingMap = new SparseArrayCompat<>();
        ensureData();
        ensureFavoriteData();
    }

    public synchronized void setChannels(List<Channel> channels) {
        // A null or empty list replaces the map, posts a count of zero and saves. The logo map and
        // the flag are left as they are.
        if (channels == null || channels.isEmpty()) {
            mChannels = new ConcurrentSkipListMap<>();
            EventBus.getDefault().post(new ChannelsCountEvent(0));
            save();
            return;
        }

        if (mChannels == null) {
            mChannels = new ConcurrentSkipListMap<>();
        }

        // Clearing first means the new list fully replaces the old one. If two channels share a
        // zap, only the later one is kept.
        mChannels.clear();
        for (Channel channel : channels) {
            mChannels.put(channel.getZap(), channel);
        }

        if (!mIsMapPopulated) {
            setBindingMap(new ArrayList<>(mChannels.values()));
            mIsMapPopulated = true;
        }

        save();
        EventBus.getDefault().post(new ChannelsCountEvent(mChannels.size()));
    }

    public String getChannelLogoPathOOH(int zap) {
        return mChannelLogosBindingMap.get(zap);
    }

    private synchronized void setBindingMap(List<Channel> channels) {
        if (BoxHelper.isInHome()) {
            for (Channel channel : channels) {
                // Each path is the channels_logos_folder resource formatted with the channel id.
                // Paths are recorded only while BoxHelper.isInHome is true.
                mChannelLogosBindingMap.put(channel.getZap(), CoreManager.getInstance().getApplicationContext().getString(R.string.channels_logos_folder, channel.getId()));
            }
        }
    }

    public void setCurrentLiveChannelZap(int currentLiveChannelZap) {
        mCurrentLiveChannelZap = currentLiveChannelZap;
        save();
    }

    public int getCurrentLiveChannelZap() {
        ensureData();
        // A zap of 0 means none has been chosen. The visible channels from getChannels() are then
        // sorted by Channel's natural order, and the first one's zap is saved, so later calls
        // return it directly. If every channel is filtered out, 0 is returned.
        if (mCurrentLiveChannelZap == 0 && mChannels != null && !mChannels.isEmpty()) {
            List<Channel> channels = getChannels();
            Collections.sort(channels);
            if (!channels.isEmpty()) {
                setCurrentLiveChannelZap(channels.get(0).getZap());
            }
        }
        return mCurrentLiveChannelZap;
    }

    @Nullable
    public Channel getChannelById(String channelId) {
        ensureData();

        // The search includes hidden channels. It is a linear scan, and returns null when no id
        // matches.
        for (Channel channel : getChannels(true)) {
            if (channel.getId().equals(channelId)) {
                return channel;
            }
        }
        return null;
    }

    public Channel getChannelByZap(int channelZap) {
        ensureData();

        return mChannels.get(channelZap);
    }

    public List<Channel> getChannels() {
        return getChannels(false);
    }

    public List<Channel> getChannels(boolean showHidden) {
        ensureData();
        if (showHidden) {
            return new ArrayList<>(mChannels.values());
        }
        return ChannelHelper.hideHiddenChannels(new ArrayList<>(mChannels.values()));
    }

    public Map<Integer, Channel> getChannelsMap() {
        ensureData();

        // Returns the live map, not a copy, so changes made by callers affect the cache.
        return mChannels;
    }

    public boolean addFavoriteChannelZap(int channelZap) {
        ensureFavoriteData();

        int cpt = mFavoriteChannelZaps.size();
        mFavoriteChannelZaps.put(channelZap, System.currentTimeMillis());
        saveFavorites();

        // A put on a zap that is already a favourite only refreshes its timestamp, so the size
        // stays the same and the result is false. For example, with 3 favourites, adding a new zap
        // gives 4 and returns true.
        return cpt < mFavoriteChannelZaps.size();
    }

    public boolean removeFavoriteChannelZap(int channelZap) {
        ensureFavoriteData();

        int cpt = mFavoriteChannelZaps.size();
        mFavoriteChannelZaps.remove(channelZap);
        saveFavorites();

        return cpt > mFavoriteChannelZaps.size();
    }

    public boolean toggleFavoriteChannelId(int channelZap) {
        ensureFavoriteData();

        if (mFavoriteChannelZaps.get(channelZap) != null) {
            mFavoriteChannelZaps.remove(channelZap);
            saveFavorites();
            return false;
        } else {
            mFavoriteChannelZaps.put(channelZap, System.currentTimeMillis());
            saveFavorites();
            return true;
        }
    }

    public int getFavoriteChannelsCount() {
        Map<Integer, Long> favoriteChannelsZaps = ChannelsManager.INSTANCE.getFavoriteChannelZaps();
        return favoriteChannelsZaps != null ? favoriteChannelsZaps.size() : 0;
    }

    public Map<Integer, Long> getFavoriteChannelZaps() {
        ensureFavoriteData();

        return mFavoriteChannelZaps;
    }

    public List<Channel> getFavoriteChannels() {
        ensureFavoriteData();

        List<Channel> channels = new ArrayList<>(mFavoriteChannelZaps.size());
        Iterator<Integer> i = mFavoriteChannelZaps.keySet().iterator();
        while (i.hasNext()) {
            // Favourites whose zap is missing from the channel map are dropped from memory through
            // the iterator but not saved here; with an empty channel map, all of them are dropped.
            // The order follows ascending zap, not the time a favourite was added.
            Channel channel = mChannels.get(i.next());
            if (channel != null) {
                channels.add(channel);
            } else {
                i.remove();
            }
        }
        return channels;
    }

    private synchronized void ensureData() {
        SharedPreferences preferences = getPreferences();

        // Disk is read only while the map is null or empty. Once the map is filled, later changes
        // on disk are not picked up.
        if (mChannels == null || mChannels.isEmpty()) {
            String channelsString = preferences.getString(PREF_CHANNELS_KEY, null);
            if (!TextUtils.isEmpty(channelsString)) {
                mChannels = mGson.fromJson(channelsString, new TypeToken<ConcurrentSkipListMap<Integer, Channel>>() {
                }.getType());
            }
        }

        if (mChannelLogosBindingMap == null || mChannelLogosBindingMap.size() == 0) {
            String channelLogoBindingMap = preferences.getString(PREF_CHANNEL_LOGO_BINDING_MAP, null);
            if (!TextUtils.isEmpty(channelLogoBindingMap)) {
                mChannelLogosBindingMap = mGson.fromJson(channelLogoBindingMap, new TypeToken<SparseArrayCompat<String>>() {
                }.getType());
            }
        }

        if (mCurrentLiveChannelZap == 0) {
            mCurrentLiveChannelZap = preferences.getInt(PREF_CURRENT_LIVE_CHANNEL_KEY, 0);
        }
    }

    private void ensureFavoriteData() {
        SharedPreferences preferences = getFavoritePreferences();

        if (mFavoriteChannelZaps == null || mFavoriteChannelZaps.isEmpty()) {
            String favoriteChannelIdsString = preferences.getString(PREF_FAVORITE_CHANNEL_IDS_KEY, null);
            if (!TextUtils.isEmpty(favoriteChannelIdsString)) {
                mFavoriteChannelZaps = mGson.fromJson(favoriteChannelIdsString, new TypeToken<ConcurrentSkipListMap<Integer, Long>>() {
                }.getType());
            }
        }
    }

    private void saveFavorites() {
        SharedPreferences.Editor editor = getFavoritePreferences().edit();

        editor.putString(PREF_FAVORITE_CHANNEL_IDS_KEY, mGson.toJson(mFavoriteChannelZaps, new TypeToken<ConcurrentSkipListMap<Integer, Long>>() {
        }.getType())).apply();
    }

    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putString(PREF_CHANNELS_KEY, mGson.toJson(mChannels, new TypeToken<ConcurrentSkipListMap<Integer, Channel>>() {
        }.getType()));
        editor.putString(PREF_CHANNEL_LOGO_BINDING_MAP, mGson.toJson(mChannelLogosBindingMap, new TypeToken<SparseArrayCompat<String>>() {
        }.getType()));
        // The live zap is saved together with the channels, so setCurrentLiveChannelZap also
        // rewrites the full channel and logo JSON.
        editor.putInt(PREF_CURRENT_LIVE_CHANNEL_KEY, mCurrentLiveChannelZap);

        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getFavoritePreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FAVORITE_FILENAME, Context.MODE_PRIVATE);
    }
}
