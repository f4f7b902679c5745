/*
 * Builds one tab per page of the pager's adapter and registers one internal page-change listener
 * on the pager. That listener updates the tabs first and then passes each callback on to the
 * optional outside listener. While a page is dragged or settling, onPageScrolled moves the
 * indicator (TabStrip.setSelection) and the strip's scroll by the same position and fraction, so
 * the two stay in step. onPageSelected moves them only when the pager is idle. onLayout pads the
 * strip so the end tabs can reach the centre, then re-centres the selected tab once that padding
 * is stable. Tabs are built only in setViewPager, so setCustomTabView must come before it.
 */
package com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

/**
 * Tab strip for a ViewPagerAlignCenter: one tab per page, an indicator under the selected tab that
 * follows the pager scroll, and the selected tab kept at the centre of the strip (the strip is
 * padded so the first and last tabs can be centred too). Reads the SmartTabLayout stl_* text and
 * indicator attributes.
 */
public class SmartTabLayoutAlignCenter extends HorizontalScrollView {

    /**
     * setViewPager adds the returned view to the strip itself, so the provider must return a view
     * with no parent; a view that already has a parent makes addView throw.
     */
    public interface TabProvider {
        View createTabView(ViewGroup container, int position, PagerAdapterAlignCenter adapter);
    }

    /**
     * Defaults used when the layout leaves an attribute out. Text size is in sp; padding and
     * thickness are in dp and are multiplied by the display density in the constructor.
     */
    private static final int DEFAULT_TEXT_SIZE_SP = 12;
    private static final int DEFAULT_TEXT_PADDING_DP = 16;
    private static final int DEFAULT_INDICATOR_THICKNESS_DP = 4;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    /**
     * The only child of this scroll view. Its children are the tabs in page order, so a tab's
     * child index is its page position; the click listener and getTabAt rely on this.
     */
    private final TabStrip mTabStrip;
    private ColorStateList mTabTextColor;
    private float mTabTextSize;
    private int mTabTextHorizontalPadding;
    private boolean mTabTextAllCaps;
    private int mTabBackgroundResId;

    private ViewPagerAlignCenter mViewPager;
    private TabProvider mTabProvider;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Last state the pager reported. It separates a page change while idle, which must be jumped
     * to, from one during a drag or settle, which onPageScrolled already follows.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mInternalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: position 2 with offset 0.25 draws the indicator a quarter of the way from
            // tab 2 towards tab 3.
            mTabStrip.setSelection(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A fling or a smooth setCurrentItem reports SETTLING before onPageSelected. Jumping
            // to offset 0 there would snap the indicator to the target ahead of the animation that
            // onPageScrolled is following.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setSelection(position, 0);
                scrollToTab(position, 0);
            }
            // Exactly one tab gets the selected state, which lets a ColorStateList with a selected
            // state colour the current title.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, so the next onPageSelected sees the state the pager is in
            // now.
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click listener sits on a direct child of the strip, so its child index is its
            // page. setCurrentItem(int) animates once the pager has had its first layout.
            final int position = mTabStrip.indexOfChild(v);
            if (position >= 0 && mViewPager != null) {
                mViewPager.setCurrentItem(position);
            }
        }
    };

    public SmartTabLayoutAlignCenter(Context context) {
        this(context, null);
    }

    public SmartTabLayoutAlignCenter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayoutAlignCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // With MATCH_PARENT, the strip is at least as wide as this view even when the tabs are
        // narrower.
        setFillViewport(true);

        final float density = getResources().getDisplayMetrics().density;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout, defStyle, 0);
        // With no colour given, every state is black.
        mTabTextColor = a.getColorStateList(R.styleable.stl_SmartTabLayout_stl_defaultTabTextColor);
        if (mTabTextColor == null) {
            mTabTextColor = ColorStateList.valueOf(Color.BLACK);
        }
        // getDimension returns pixels, and the 12 sp default is converted to pixels here. For that
        // reason createDefaultTabView sets the size in COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        mTabTextSize = a.getDimension(R.styleable.stl_SmartTabLayout_stl_defaultTabTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        mTabTextHorizontalPadding = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding,
                (int) (DEFAULT_TEXT_PADDING_DP * density));
        mTabTextAllCaps = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_defaultTabTextAllCaps, true);
        // 0 means no background resource, and createDefaultTabView then leaves the tab's
        // background alone.
        mTabBackgroundResId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_defaultTabBackground, 0);
        final int indicatorColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_indicatorColor, DEFAULT_INDICATOR_COLOR);
        final int indicatorThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_indicatorThickness,
                (int) (DEFAULT_INDICATOR_THICKNESS_DP * density));
        final int underlineColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_underlineColor, Color.TRANSPARENT);
        final int underlineThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_underlineThickness, 0);
        // The TypedArray must not be read after recycle, so every value is copied into fields or
        // locals first.
        a.recycle();

        // Built after the attributes are read, because the strip takes the indicator and underline
        // values in its constructor.
        mTabStrip = new TabStrip(context, indicatorColor, indicatorThickness, underlineColor, underlineThickness);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes effect only at the next setViewPager.
     */
    public void setCustomTabView(TabProvider provider) {
        mTabProvider = provider;
    }

    /**
     * A single outside listener: a new one replaces the old one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter. Call it again after the adapter's
     * pages changed.
     */
    public void setViewPager(ViewPagerAlignCenter viewPager) {
        // The old tabs are removed first. A null pager, or one without an adapter, therefore
        // leaves an empty strip.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            // Unhooks the previous pager, so its scrolling no longer moves this strip.
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            final PagerAdapterAlignCenter adapter = viewPager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                final View tab = mTabProvider == null
                        ? createDefaultTabView(adapter.getPageTitle(i))
                        : mTabProvider.createTabView(mTabStrip, i, adapter);
                tab.setOnClickListener(mTabClickListener);
                // The pager sends no onPageSelected for the page that is already current, so the
                // initial selected state is set here.
                tab.setSelected(i == viewPager.getCurrentItem());
                mTabStrip.addView(tab);
            }
            mTabStrip.setSelection(viewPager.getCurrentItem(), 0);
            // Centring needs the tabs' measured widths, which exist only after layout;
            // refreshScroll waits for it.
            refreshScroll();
        }
    }

    /**
     * Returns null when there is no tab at that position.
     */
    public View getTabAt(int position) {
        return mTabStrip.getChildAt(position);
    }

    protected TextView createDefaultTabView(CharSequence title) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextColor(mTabTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(mTabTextAllCaps);
        textView.setPadding(mTabTextHorizontalPadding, 0, mTabTextHorizontalPadding, 0);
        if (mTabBackgroundResId != 0) {
            textView.setBackgroundResource(mTabBackgroundResId);
        }
        // WRAP_CONTENT lets each tab be as wide as its title plus padding; the tab fills the
        // strip's height.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Centres the selected tab again, e.g. after a tab title changed its width.
     */
    public void refreshScroll() {
        if (mViewPager != null) {
            // requestLayout only schedules a layout, and scrollToTab reads tab positions that
            // layout sets. The scroll is therefore posted instead of run now.
            requestLayout();
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because setViewPager(null) may have run before the posted
                    // task.
                    if (mViewPager != null) {
                        scrollToTab(mViewPager.getCurrentItem(), 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int count = mTabStrip.getChildCount();
        if (count > 0) {
            // Room on both sides, so that the first and the last tab can reach the centre.
            final int start = Math.max(0, (getWidth() - mTabStrip.getChildAt(0).getWidth()) / 2);
            final int end = Math.max(0, (getWidth() - mTabStrip.getChildAt(count - 1).getWidth()) / 2);
            // Comparing first matters because setPadding requests a new layout; setting it on
            // every pass would lay out without end.
            if (start != mTabStrip.getPaddingLeft() || end != mTabStrip.getPaddingRight()) {
                // Lays out again, and the next pass centres the selected tab.
                mTabStrip.setPadding(start, 0, end, 0);
            } else if (mViewPager != null && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Only while idle, so a layout during a drag does not pull the strip away from the
                // scroll that onPageScrolled is following.
                scrollToTab(mViewPager.getCurrentItem(), 0);
            }
        }
    }

    /**
     * Scrolls so that the point between the centres of the tab and the next one, at the given
     * offset, is at the centre of the strip.
     */
    private void scrollToTab(int position, float offset) {
        final View tab = mTabStrip.getChildAt(position);
        // Happens for a position past the last tab, for example before any tabs were built.
        if (tab == null) {
            return;
        }
        // getLeft is in strip coordinates, so it includes the strip's left padding.
        float center = tab.getLeft() + tab.getWidth() / 2f;
        final View next = mTabStrip.getChildAt(position + 1);
        if (next != null && offset > 0) {
            // Example: a tab centre of 500, the next tab's centre of 700 and offset 0.25 give 550.
            center += offset * (next.getLeft() + next.getWidth() / 2f - center);
        }
        // Example: a centre of 550 in a 1000 px view scrolls to 50. HorizontalScrollView clamps
        // the value to its scroll range.
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    /**
     * A horizontal row of tabs that draws the underline and the selection indicator along its
     * bottom edge.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final Paint mUnderlinePaint = new Paint();
        private final int mIndicatorThickness;
        private final int mUnderlineThickness;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context, int indicatorColor, int indicatorThickness, int underlineColor, int underlineThickness) {
            super(context);
            // A LinearLayout without a background skips onDraw, so drawing is turned back on for
            // the indicator.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mIndicatorPaint.setColor(indicatorColor);
            mUnderlinePaint.setColor(underlineColor);
            mIndicatorThickness = indicatorThickness;
            mUnderlineThickness = underlineThickness;
        }

        void setSelection(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            // Only redraws: the indicator does not change layout.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int height = getHeight();
            if (mUnderlineThickness > 0) {
                // Spans the whole strip, padding included.
                canvas.drawRect(0, height - mUnderlineThickness, getWidth(), height, mUnderlinePaint);
            }
            final View selected = getChildAt(mSelectedPosition);
            // Nothing is drawn before tabs exist or when the thickness is 0.
            if (selected == null || mIndicatorThickness <= 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            final View next = getChildAt(mSelectedPosition + 1);
            if (next != null && mSelectionOffset > 0) {
                // The two edges are interpolated separately, so the indicator's width changes
                // smoothly between tabs of different widths. Example: left 100, next left 300 and
                // offset 0.5 give 200.
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
