/*
 * Builds the tab labels for a centred pager tab strip, with an optional asset font and a larger
 * text size for the selected tab. The tab provider makes each label through createDefaultTabView
 * and records it in viewMap by position. The page-change listener stores the selected position,
 * and updateViews then resizes every recorded label. The font is applied only when a label is
 * created, so the font path must be set before the tabs are built.
 */
package com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

import java.util.Iterator;
import java.util.Map;

public class CustomFontSmartTabLayoutAlignCenter extends SmartTabLayoutAlignCenter {
    private String mFontPath;
    private int mStyle;
    private boolean mIsClickable;
    /**
     * Labels by tab position, filled by the tab provider and read by updateViews.
     */
    private Map<Integer, TextView> viewMap = new ArrayMap<>();
    /**
     * Starts at 0, so the first tab gets the selected size before any page change.
     */
    private int currentPosition = 0;

    private TabProvider tabProvider = new TabProvider() {
        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapterAlignCenter adapter) {
            // Tabs are built from position 0 upward, so clearing here drops labels from an earlier
            // build before new ones are added.
            if (position == 0) {
                viewMap.clear();
            }
            TextView tv = createDefaultTabView(adapter.getPageTitle(position));
            if (currentPosition != position) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_defaultTabTextSize));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_selectedTabTextSize));
            }
            viewMap.put(position, tv);
            return tv;
        }
    };

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This must be stored before updateViews, which compares each key against it.
            currentPosition = position;
            updateViews();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public CustomFontSmartTabLayoutAlignCenter(Context context) {
        super(context);
        setCustomTabView(tabProvider);
        setOnPageChangeListener(listener);
    }

    public CustomFontSmartTabLayoutAlignCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTabView(tabProvider);
        setOnPageChangeListener(listener);
    }

    public CustomFontSmartTabLayoutAlignCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTabView(tabProvider);
        setOnPageChangeListener(listener);
    }

    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
        mStyle = 0;
    }

    /**
     * The flag is set only when nb is at most 1: 0 or 1 gives true and 2 gives false. The new
     * value is returned.
     */
    public boolean setClickable(int nb) {
        mIsClickable = nb <= 1;
        return mIsClickable;
    }

    public void setFontPath(String fontPath, int style) {
        mFontPath = fontPath;
        mStyle = style;
    }

    public void updateViews() {
        Iterator<Map.Entry<Integer, TextView>> it = viewMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TextView> entry = it.next();
            // The boxed key is unboxed against the int field, so the positions are compared by
            // value.
            if (entry.getKey() == currentPosition) {
                entry.getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_selectedTabTextSize));
            } else {
                entry.getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_defaultTabTextSize));
            }
        }
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView tv = super.createDefaultTabView(title);
        if (mFontPath != null) {
            // setFontPath(path) resets the style to 0, and the two-argument form sets it.
            tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mFontPath), mStyle);
        }
        return tv;
    }

    public void refreshScroll() {
        super.refreshScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is true, every touch is taken from the tab views and consumed here. When
        // it is false, neither method claims the touch. In both cases the superclass touch
        // handling is never called.
        return mIsClickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsClickable;
    }
}
