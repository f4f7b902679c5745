/*
 * Keeps a window of pages around the current item, created and destroyed through the adapter in
 * populate. The pages are laid out side by side from mOffsets, a running sum of page widths and
 * margins in units of the client width. Every scroll target comes from getScrollForItem, which
 * centres a page. A drag moves scrollX directly between the targets of the first and last page; on
 * release, determineTargetPage picks a page and the Scroller animates to it through computeScroll.
 * pageScrolled turns any scrollX back into a page and fraction for the listeners. Before the first
 * layout, setCurrentItem only records the item; measure and layout then populate the pages and
 * scroll to it.
 */
package com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager whose current page is centred in the pager instead of being aligned to its
 * left edge. Pages may be narrower than the pager (PagerAdapterAlignCenter.getPageWidth), so the
 * neighbours of the current page show on both sides, and every page, the first and last included,
 * can be brought to the centre. Pages are dragged and flung like in ViewPager, and the usual
 * ViewPager.OnPageChangeListener callbacks are sent.
 */
public class ViewPagerAlignCenter extends ViewGroup {

    /**
     * Upper limit of a settle animation, in milliseconds.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    private static final String STATE_SUPER = "super";
    private static final String STATE_POSITION = "position";
    private static final String STATE_ADAPTER = "adapter";

    /**
     * One created page: the object instantiateItem returned and the position it now has;
     * dataSetChanged rewrites that position when the adapter moves the page.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * Only the pages in the current window. populate inserts new entries in position order.
     */
    private final List<ItemInfo> mItems = new ArrayList<>();
    /**
     * Each dispatch iterates over a copy, so a listener may add or remove listeners inside a
     * callback.
     */
    private final List<ViewPager.OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    private PagerAdapterAlignCenter mAdapter;
    private int mCurItem;
    /**
     * Number of pages kept on each side of the current one; never below 1.
     */
    private int mOffscreenPageLimit = 1;
    private int mPageMargin;
    private Drawable mMarginDrawable;
    /** offsets[p] = left of page p, as a fraction of the client width; offsets[count] = end. */
    private float[] mOffsets = new float[1];
    /**
     * True until the first onLayout. While it is true, setCurrentItem neither animates nor
     * populates, and layout places the current page without checking for a drag.
     */
    private boolean mFirstLayout = true;
    /**
     * Set while populate runs inside onMeasure, so that pages the adapter adds go through
     * addViewInLayout.
     */
    private boolean mInLayout;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * Paging slop and fling velocities come from ViewConfiguration, scaled for the display.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    /**
     * Every notifyDataSetChanged on the adapter reaches dataSetChanged.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public ViewPagerAlignCenter(Context context) {
        this(context, null);
    }

    public ViewPagerAlignCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * The old adapter's pages are destroyed in one startUpdate/finishUpdate batch, and position
     * and scroll go back to 0. A new adapter is populated now if the pager was already laid out,
     * otherwise at the next measure.
     */
    public void setAdapter(PagerAdapterAlignCenter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            if (!mFirstLayout) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapterAlignCenter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A listener that is already registered is not added twice.
        if (!mOnPageChangeListeners.contains(listener)) {
            mOnPageChangeListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    /**
     * Values below 1 become 1. A change repopulates at once, destroying or creating pages at the
     * edges of the window.
     */
    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    /**
     * In pixels. computeOffsets turns it into a fraction of the client width.
     */
    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    public void setPageMarginDrawable(int resId) {
        mMarginDrawable = ContextCompat.getDrawable(getContext(), resId);
        // onDraw runs only while there is a drawable to draw in the gaps.
        setWillNotDraw(mMarginDrawable == null);
        invalidate();
    }

    /**
     * always forces a scroll even when item is already current; releasing a drag on the same page
     * and restoring state need it.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Example: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Staying on the same page does nothing, unless no pages have been created yet.
        if (!always && item == mCurItem && !mItems.isEmpty()) {
            return;
        }
        final boolean changed = item != mCurItem;
        mCurItem = item;
        if (mFirstLayout) {
            // Populated and scrolled by the first layout.
            requestLayout();
        } else {
            populate();
            scrollToItem(item, smoothScroll);
        }
        // Listeners are told after the scroll has started, so for a smooth scroll the state is
        // already SETTLING.
        if (changed) {
            for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    /**
     * Asks the adapter where each created page now belongs. POSITION_UNCHANGED keeps the page,
     * POSITION_NONE destroys it, and any other value moves it. If the current page moves, the
     * current item moves with it. The loop runs backwards so that remove(i) skips no entry.
     */
    private void dataSetChanged() {
        final int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        boolean isUpdating = false;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final ItemInfo ii = mItems.get(i);
            final int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            // The update batch opens only when some page changes, and only once.
            if (!isUpdating) {
                mAdapter.startUpdate(this);
                isUpdating = true;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                // ii.position still holds the old position here, so this finds the page that was
                // current.
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
            }
        }
        if (isUpdating) {
            mAdapter.finishUpdate(this);
        }
        final int oldCurItem = mCurItem;
        // Example: current item 4 and a count that drops to 3 give 2; with a count of 0 it becomes
        // 0.
        mCurItem = count > 0 ? Math.max(0, Math.min(newCurItem, count - 1)) : 0;
        // Before the first layout, populate waits for onMeasure.
        if (!mFirstLayout) {
            populate();
        }
        requestLayout();
        if (count > 0 && mCurItem != oldCurItem) {
            for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageSelected(mCurItem);
            }
        }
    }

    /**
     * Creates the pages within the offscreen limit of the current one and destroys the others.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        final int count = mAdapter.getCount();
        // Example: current 5, limit 1 and 10 pages keep 4 to 6; current 0 keeps 0 to 1. With 0
        // pages, end is -1 and nothing is created.
        final int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        final int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        ItemInfo curInfo = null;
        // First destroys pages outside the window, walking backwards so that removal does not skip
        // entries.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            ItemInfo ii = infoForPosition(position);
            if (ii == null) {
                ii = new ItemInfo();
                ii.position = position;
                ii.object = mAdapter.instantiateItem(this, position);
                // Finds the first entry at a later position, which keeps entries in position
                // order.
                int index = 0;
                while (index < mItems.size() && mItems.get(index).position < position) {
                    index++;
                }
                mItems.add(index, ii);
            }
            if (position == mCurItem) {
                curInfo = ii;
            }
        }
        if (curInfo != null) {
            // Tells the adapter which page is current; FragmentStatePagerAdapter uses this to mark
            // the visible fragment.
            mAdapter.setPrimaryItem(this, mCurItem, curInfo.object);
        }
        mAdapter.finishUpdate(this);
        // Recomputed because the page count may have changed since the last layout.
        computeOffsets();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Maps a child view to its page via isViewFromObject; returns null for a view that matches no
     * created page.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void computeOffsets() {
        final int count = mAdapter != null ? mAdapter.getCount() : 0;
        final int clientWidth = getClientWidth();
        final float marginOffset = clientWidth > 0 ? (float) mPageMargin / clientWidth : 0;
        // Example: 3 pages of width 0.6 and no margin give [0, 0.6, 1.2, 1.8]. A 20 px margin in a
        // 1000 px client adds 0.02 per page. Before measure the client width is 0, and margins
        // then count as 0.
        mOffsets = new float[count + 1];
        for (int position = 0; position < count; position++) {
            mOffsets[position + 1] = mOffsets[position] + mAdapter.getPageWidth(position) + marginOffset;
        }
    }

    private float getPageWidth(int position) {
        // PagerAdapter returns 1 unless the adapter overrides it.
        return mAdapter.getPageWidth(position);
    }

    /**
     * The scroll that puts the centre of the page at the centre of the pager.
     */
    private int getScrollForItem(int position) {
        final int clientWidth = getClientWidth();
        // Also covers an empty adapter, where mOffsets has only one entry.
        if (position < 0 || position >= mOffsets.length - 1) {
            return 0;
        }
        // Example: client width 1000 and pages of width 0.6. Page 0 gives 1000 × 0.3 − 500 = −200
        // and page 1 gives 1000 × 0.9 − 500 = 400. The negative scroll is what lets the first page
        // reach the centre.
        return (int) (clientWidth * (mOffsets[position] + getPageWidth(position) / 2f) - clientWidth / 2f);
    }

    private void scrollToItem(int item, boolean smoothScroll) {
        final int destX = getScrollForItem(item);
        if (smoothScroll) {
            final int dx = destX - getScrollX();
            // Already there: no animation is started, and completeScroll ends any SETTLING state.
            if (dx == 0) {
                completeScroll();
                return;
            }
            mScroller.abortAnimation();
            setScrollState(ViewPager.SCROLL_STATE_SETTLING);
            final int width = Math.max(1, getClientWidth());
            // Example: dx of 600 in a 1000 px client gives (0.6 + 1) × 200 = 320 ms. From 2 widths
            // upward the 600 ms limit applies.
            final int duration = Math.min(MAX_SETTLE_DURATION, (int) ((Math.abs(dx) / (float) width + 1) * 200));
            mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
            // Starts the frames in which computeScroll moves the pages.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            // No animation frames will report this jump, so it is reported here.
            pageScrolled(destX);
            completeScroll();
        }
    }

    private void completeScroll() {
        if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            populate();
        }
        // Listeners hear IDLE only once the pages for the final position are in place.
        setScrollState(ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the Scroller's value, reports it and asks for the next frame. Once
        // the Scroller is done, a SETTLING state ends here; after that the state is IDLE and later
        // calls do nothing.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            pageScrolled(mScroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    private void setScrollState(int newState) {
        // Only real changes reach the listeners.
        if (mScrollState != newState) {
            mScrollState = newState;
            for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageScrollStateChanged(newState);
            }
        }
    }

    /**
     * Reports the page whose centre is at or left of the pager centre, and how far the scroll is
     * towards the next one.
     */
    private void pageScrolled(int scrollX) {
        // Uses the page count from the last computeOffsets, not the adapter's current count.
        final int count = mOffsets.length - 1;
        if (count <= 0) {
            return;
        }
        int position = 0;
        // Example: targets −200, 400 and 1000 with scrollX 100 give position 0, offset 300 / 600 =
        // 0.5 and 300 pixels.
        while (position < count - 1 && getScrollForItem(position + 1) <= scrollX) {
            position++;
        }
        float offset = 0;
        int offsetPixels = 0;
        final int from = getScrollForItem(position);
        // Before the first page's target, or on the last page, the offset stays 0.
        if (position < count - 1 && scrollX > from) {
            final int distance = getScrollForItem(position + 1) - from;
            offset = distance > 0 ? (float) (scrollX - from) / distance : 0;
            offsetPixels = scrollX - from;
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Keeps pages added during the measure pass from requesting another layout.
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows; the minimum is 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        // Pages must exist before they can be measured.
        populate();
        mInLayout = false;
        final int clientWidth = getClientWidth();
        final int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            // Example: 1000 px × 0.6 = 600 px. Children that match no page get 0 × 0.
            final int childWidth = ii != null ? (int) (clientWidth * getPageWidth(ii.position)) : 0;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ii != null ? childHeight : 0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        computeOffsets();
        final int clientWidth = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            // Example: page 1 with offsets [0, 0.6, …] starts 600 px after the left padding.
            final int left = ii != null ? getPaddingLeft() + (int) (clientWidth * mOffsets[ii.position]) : 0;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // Page widths and the pager size may have changed: keep the current page centred.
        if (mFirstLayout || (!mIsBeingDragged && mScroller.isFinished())) {
            scrollTo(getScrollForItem(mCurItem), 0);
            pageScrolled(getScrollX());
        }
        // From now on setCurrentItem(int) animates, and this layout no longer forces the scroll.
        mFirstLayout = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMarginDrawable == null || mPageMargin <= 0) {
            return;
        }
        // A margin between every two pages, drawn in the gap after each page but the last.
        final int clientWidth = getClientWidth();
        // One gap after each page except the last; 3 pages give gaps after pages 0 and 1.
        for (int position = 0; position < mOffsets.length - 2; position++) {
            // The gap begins where the page ends: its offset plus its width.
            final int left = getPaddingLeft() + (int) (clientWidth * (mOffsets[position] + getPageWidth(position)));
            mMarginDrawable.setBounds(left, getPaddingTop(), left + mPageMargin, getHeight() - getPaddingBottom());
            mMarginDrawable.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An animation must not keep running once the view is detached.
        mScroller.abortAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Up or cancel ends the gesture without taking the events from the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            // A touch during the settle animation catches the pages where they are.
            if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                mScroller.abortAnimation();
                startDrag();
            } else {
                // A new touch is not a drag until it passes the slop.
                mIsBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            checkStartDrag(ev);
        }
        trackMovement(ev);
        // Returning true takes the gesture from the children; the remaining events go to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, touches are not consumed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final float velocity = mVelocityTracker.getXVelocity();
                    final int target = determineTargetPage(velocity, ev.getX() - mInitialMotionX);
                    // Set before setCurrentItemInternal, so the onPageSelected it may send arrives
                    // while the state is SETTLING rather than IDLE.
                    setScrollState(ViewPager.SCROLL_STATE_SETTLING);
                    // always is true so that releasing on the page it started from still animates
                    // back to the centre.
                    setCurrentItemInternal(target, true, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    setScrollState(ViewPager.SCROLL_STATE_SETTLING);
                    // A cancelled drag settles back on the current page.
                    scrollToItem(mCurItem, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void checkStartDrag(MotionEvent ev) {
        final float xDiff = Math.abs(ev.getX() - mInitialMotionX);
        final float yDiff = Math.abs(ev.getY() - mInitialMotionY);
        // The finger must pass the slop and move more than twice as far across as up or down.
        // Example: with a slop of 16, 30 across and 10 down starts a drag; 30 across and 20 down
        // does not.
        if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
            startDrag();
            // Starts one slop from the touch point in the direction of movement, so the first step
            // does not jump by the slop. Example: down at 100, slop 16, finger at 130 gives 116,
            // and the first drag step moves 14.
            mLastMotionX = ev.getX() > mInitialMotionX ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;
        }
    }

    private void startDrag() {
        mIsBeingDragged = true;
        if (getParent() != null) {
            // Stops a parent from taking the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            // Recycled; trackMovement obtains a new tracker on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void performDrag(float x) {
        // A finger moving left makes deltaX positive, which scrolls towards later pages.
        final float deltaX = mLastMotionX - x;
        mLastMotionX = x;
        final int count = mOffsets.length - 1;
        int scrollX = (int) (getScrollX() + deltaX);
        // Kept between the first and last page's targets. With no pages, both targets are 0.
        scrollX = Math.max(getScrollForItem(0), Math.min(scrollX, getScrollForItem(count - 1)));
        scrollTo(scrollX, 0);
        pageScrolled(scrollX);
    }

    /**
     * A fling goes on to the next page in its direction; a slow release settles on the page whose
     * centre is nearest to the pager centre.
     */
    private int determineTargetPage(float velocity, float totalDelta) {
        final int scrollX = getScrollX();
        final int count = mOffsets.length - 1;
        int position = 0;
        // Finds the page and fraction the same way pageScrolled does.
        while (position < count - 1 && getScrollForItem(position + 1) <= scrollX) {
            position++;
        }
        final int from = getScrollForItem(position);
        final int distance = position < count - 1 ? getScrollForItem(position + 1) - from : 0;
        final float offset = distance > 0 ? (float) (scrollX - from) / distance : 0;
        final int target;
        // A fling needs both enough speed and more than the slop of total movement.
        if (Math.abs(velocity) > mMinimumVelocity && Math.abs(totalDelta) > mTouchSlop) {
            // Positive velocity means the finger moves right, towards earlier pages. Example: at
            // page 2 with offset 0.3, a rightward fling goes to 2, and to 1 if the offset is 0; a
            // leftward fling goes to 3.
            target = velocity > 0 ? (offset > 0 ? position : position - 1) : position + 1;
        } else {
            // Example: an offset of 0.6 settles on the next page and 0.4 on this one.
            target = offset > 0.5f ? position + 1 : position;
        }
        // Keeps flings at either end on the first or last page.
        return Math.max(0, Math.min(target, count - 1));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_POSITION, mCurItem);
        if (mAdapter != null) {
            // The adapter's state is saved only when an adapter is set.
            state.putParcelable(STATE_ADAPTER, mAdapter.saveState());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final Bundle bundle = (Bundle) state;
        // Needed so that the nested parcelables, the super state and the adapter state, can be
        // read back.
        bundle.setClassLoader(getClass().getClassLoader());
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        if (mAdapter != null) {
            // Gives the adapter back the fragments its FragmentManager restored, so they are
            // reused rather than duplicated.
            mAdapter.restoreState(bundle.getParcelable(STATE_ADAPTER), getClass().getClassLoader());
            // Jumps without animation; always forces the scroll. Without an adapter, the saved
            // position and adapter state are not applied.
            setCurrentItemInternal(bundle.getInt(STATE_POSITION), false, true);
        }
    }
}
