/*
 * Sets the toolbar's action icons from the connection state of BoxManager's active box. In home,
 * the remote, companion, fetch and search actions show, but companion and fetch are enabled only
 * when the box reports current content whose channel zap resolves in ChannelsManager, and fetch
 * stays disabled for timeshift content. Out of home, any other connection type, or no active box
 * all hide those four actions. The home status icon changes only on tablets, so elsewhere it keeps
 * its existing image. State is read once per call, so the icons reflect the box only as of that
 * call.
 */
package com.sollevia.netgem.eetv.helper;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.manager.AppManager;

public class ToolbarHelper {

    public static void handleToolbarButtons(final View toolbar) {

        // The toolbar passed in must contain all five ids; findViewById returns null for a missing
        // one and the later calls would then fail.
        final ImageView companion = (ImageView) toolbar.findViewById(R.id.iv_companion);
        final ImageView fetch = (ImageView) toolbar.findViewById(R.id.iv_fetch);
        final ImageView remote = (ImageView) toolbar.findViewById(R.id.iv_remote_icon);
        final ImageView search = (ImageView) toolbar.findViewById(R.id.iv_search);
        final ImageView home = (ImageView) toolbar.findViewById(R.id.iv_home_status);

        final Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            switch (box.getConnectionType()) {
                case IN_HOME:
                    if (AppManager.getInstance().isTablet()) {
                        home.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.in_home_icon));
                    }

                    remote.setVisibility(View.VISIBLE);
                    companion.setVisibility(View.VISIBLE);
                    fetch.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);

                    CurrentContentBoxResponse.Content currentContent = box.getCurrentContent();
                    // The checks run left to right, so currentContent and its type are non-null
                    // before the channel lookup runs; content on a zap that ChannelsManager does
                    // not know disables both actions.
                    if (currentContent != null && currentContent.getType() != null && ChannelsManager.INSTANCE.getChannelByZap(currentContent.getInfo().getChannelZap()) != null) {
                        companion.setEnabled(true);
                        // The enabled state does not change the image by itself, so each
                        // setEnabled is paired with its matching enabled or disabled drawable.
                        companion.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.companion_icon));

                        // This is an exact, case-sensitive string match; any other non-null type,
                        // for example live content, keeps fetch enabled.
                        if (!currentContent.getType().equals("timeshift")) {
                            fetch.setEnabled(true);
                            fetch.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.fetch_icon));
                        } else {
                            fetch.setEnabled(false);
                            fetch.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.ic_fetchtv_disabled));
                        }
                    } else {
                        companion.setEnabled(false);
                        fetch.setEnabled(false);
                        companion.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.ic_companion_disabled));
                        fetch.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.ic_fetchtv_disabled));
                    }
                    break;
                case OUT_OF_HOME:
                    if (AppManager.getInstance().isTablet()) {
                        home.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.out_of_home_icon));
                    }
                    // Out of home only the status icon differs from the disconnected case; all
                    // four actions are removed from the layout.
                    remote.setVisibility(View.GONE);
                    companion.setVisibility(View.GONE);
                    fetch.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                    break;
                // Any connection type other than IN_HOME and OUT_OF_HOME is treated as not
                // connected.
                default:
                    if (AppManager.getInstance().isTablet()) {
                        home.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.not_conn_icon));
                    }
                    remote.setVisibility(View.GONE);
                    companion.setVisibility(View.GONE);
                    fetch.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                    break;
            }
        } else {
            // With no active box, the result is the same as the not-connected default branch
            // above.
            if (AppManager.getInstance().isTablet()) {
                home.setImageDrawable(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.not_conn_icon));
            }
            remote.setVisibility(View.GONE);
            companion.setVisibility(View.GONE);
            fetch.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
        }
    }

}
