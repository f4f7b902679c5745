/*
 * Common binding contract that lets the current-channel list adapter fill any of its row holders
 * from a ListItem.
 */
package com.sollevia.netgem.eetv.adapter.viewholder;

import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;

public interface ListItemViewHolder {
    void fillView(CurrentChannelEpgAdapter.ListItem listItem);
}
