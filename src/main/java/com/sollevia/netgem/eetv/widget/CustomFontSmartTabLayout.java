/*
 * A SmartTabLayout whose tabs are the library's default text tabs, optionally given a typeface
 * loaded from assets, with the selected page's title drawn at a larger size. The tab provider
 * records each TextView it builds in viewMap by position. The page-change listener stores the
 * selected position in currentPosition and resizes every recorded tab through updateViews. Both
 * are registered in every constructor, so tabs built before any page change treat position 0 as
 * selected. Touch handling is governed by mIsClickable, which setClickable sets.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sollevia.netgem.eetv.R;

import java.util.Map;

public class CustomFontSmartTabLayout extends SmartTabLayout {

    /**
     * Asset path of the tab typeface; while null, tabs keep the library's typeface. It is read
     * only when a tab is created, so set it before the tabs are built.
     */
    private String mFontPath;
    /**
     * Typeface style passed with the asset font; the one-argument setFontPath resets it to
     * Typeface.NORMAL.
     */
    private int mStyle;
    /**
     * When true, this layout claims every touch gesture and reports it handled, so the tabs get no
     * touches; when false, touches pass through to the tabs.
     */
    private boolean mIsClickable;

    /**
     * Custom tab font smart tab layout.
     *
     * @param context the context
     */
    public CustomFontSmartTabLayout(Context context) {
        super(context);
        // Field initializers run right after super(...) returns, so tabProvider and listener are
        // already non-null when they are registered here.
        this.setCustomTabView(tabProvider);
        this.setOnPageChangeListener(listener);
    }

    /**
     * Custom tab font smart tab layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomFontSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCustomTabView(tabProvider);
        this.setOnPageChangeListener(listener);
    }

    /**
     * Custom tab font smart tab layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CustomFontSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setCustomTabView(tabProvider);
        this.setOnPageChangeListener(listener);
    }

    /**
     * Sets font path.
     *
     * @param fontPath the font path
     */
    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
        mStyle = Typeface.NORMAL;
    }

    /**
     * Returns and stores whether childCount is at most 1: 0 or 1 gives true (touches consumed by
     * the layout), 2 gives false (touches reach the tabs).
     */
    public boolean setClickable(int childCount) {
        mIsClickable = childCount <= 1;

        return mIsClickable;
    }

    /**
     * Sets font path.
     *
     * @param fontPath the font path
     * @param style    the style
     */
    public void setFontPath(String fontPath, int style) {
        mFontPath = fontPath;
        mStyle = style;
    }

    /**
     * Maps tab position to its TextView so updateViews can resize existing tabs without rebuilding
     * them.
     */
    private Map<Integer, TextView> viewMap = new ArrayMap<>();
    /**
     * Selected page position; starts at 0 and is updated only by onPageSelected.
     */
    private int currentPosition = 0;
    private TabProvider tabProvider = new TabProvider() {

        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            // Tabs are created from position 0 upward, so clearing here drops the views of a
            // previous tab set before the new one is recorded.
            if (position == 0) {
                viewMap.clear();
            }
            TextView tv = CustomFontSmartTabLayout.this.createDefaultTabView(adapter.getPageTitle(position));
            // Sizes are in pixels because getDimension already converts the dimension; for
            // example, with currentPosition 2, tab 2 gets the selected size and all others the
            // default size.
            if (currentPosition != position) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_defaultTabTextSize));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_selectedTabTextSize));
            }

            // A later tab at the same position replaces the earlier entry.
            viewMap.put(position, tv);
            return tv;
        }
    };

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only page selection is handled; scroll callbacks do nothing, so sizes change once
            // the page settles, not during a drag.
            currentPosition = position;
            updateViews();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Walks every recorded tab and gives the one whose key equals currentPosition the selected
     * size and the rest the default size; the Integer key is unboxed for the comparison.
     */
    private void updateViews() {
        for (Map.Entry<Integer, TextView> e : viewMap.entrySet()) {
            if (e.getKey() == currentPosition) {
                e.getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_selectedTabTextSize));
            } else {
                e.getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stl_defaultTabTextSize));
            }
        }
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        // The asset is loaded again for every tab created, using the style stored by the last
        // setFontPath call.
        if (mFontPath != null) {
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mFontPath), mStyle);
        }

        return textView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return mIsClickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return mIsClickable;
    }
}
