package com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fragment pager adapter for ViewPagerAlignCenter and SmartTabLayoutAlignCenter. Pages are
 * fragments kept by state, so a page reported as POSITION_NONE is destroyed and built again by
 * getItem; getPageWidth gives each page's width as a fraction of the pager.
 */
public abstract class PagerAdapterAlignCenter extends FragmentStatePagerAdapter {

    public PagerAdapterAlignCenter(FragmentManager fm) {
        super(fm);
    }
}
