/*
 * Bridges EpgView scrolling to data loading: every scroll notification from the EPG view asks the
 * owning fragment to load the programme guide for its last date.
 */
package com.sollevia.netgem.eetv.listener;

import com.sollevia.netgem.eetv.fragment.EpgFragment;
import com.sollevia.netgem.eetv.widget.EpgView;

public class EpgViewContentLoadingScrollListener implements EpgView.ScrollListener {

    private final EpgFragment epgFragment;

    public EpgViewContentLoadingScrollListener(EpgFragment epgFragment) {
        this.epgFragment = epgFragment;
    }

    @Override
    public void onScrolled() {
        epgFragment.loadEpgForLastDate();
    }

}
