/*
 * Loads a channel logo into an ImageView. A logo URL from the channel is fetched with Picasso;
 * otherwise an asset path built from the channels_logos_folder string and the channel id is tried.
 * When neither yields an image, the view is left unchanged.
 */
package com.sollevia.netgem.eetv.manager;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.util.DrawableUtils;

public class ChannelManager {

    /**
     * An empty id does nothing. An id unknown to ChannelsManager still falls back to the asset
     * logo for that id.
     */
    public static void getChannelLogo(String channelId, ImageView mLogo) {
        if (!TextUtils.isEmpty(channelId)) {
            Channel channel = ChannelsManager.INSTANCE.getChannelById(channelId);
            if (channel != null && !TextUtils.isEmpty(channel.getLogo())) {
                Picasso.get().load(channel.getLogo()).into(mLogo);
            } else {
                Drawable d = DrawableUtils.getDrawableFromAssets(CoreManager.getInstance().getApplicationContext().getString(R.string.channels_logos_folder, channelId));
                if (d != null) {
                    mLogo.setImageDrawable(d);
                }
            }
        }
    }

    /**
     * A null channel leaves the view untouched. Otherwise this behaves like the id overload,
     * without the lookup.
     */
    public static void getChannelLogo(Channel channel, ImageView logoImageView) {
        if (channel != null && !TextUtils.isEmpty(channel.getLogo())) {
            Picasso.get().load(channel.getLogo()).into(logoImageView);
        } else if (channel != null) {
            Drawable d = DrawableUtils.getDrawableFromAssets(CoreManager.getInstance().getApplicationContext().getString(R.string.channels_logos_folder, channel.getId()));
            if (d != null) {
                logoImageView.setImageDrawable(d);
            }
        }
    }
}
