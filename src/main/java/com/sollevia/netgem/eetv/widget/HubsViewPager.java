/*
 * ViewPagerAlignCenter whose paging is off until setScrollEnabled(true). While disabled, both
 * touch methods return false without calling super, so the pager neither intercepts nor handles
 * touches and its children still receive them.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.ViewPagerAlignCenter;

public class HubsViewPager extends ViewPagerAlignCenter {

    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean mIsScrollEnabled = false;

    public HubsViewPager(Context context) {
        super(context);
    }

    public HubsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsScrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsScrollEnabled && super.onTouchEvent(event);
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        mIsScrollEnabled = isScrollEnabled;
    }
}
