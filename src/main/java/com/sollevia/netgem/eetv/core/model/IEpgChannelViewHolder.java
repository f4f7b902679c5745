/*
 * Pairs a channel row view with a bind call that fills that view from a Channel.
 */
package com.sollevia.netgem.eetv.core.model;

import android.view.View;

public interface IEpgChannelViewHolder {
    View getView();
    void bind(Channel channel);
}
