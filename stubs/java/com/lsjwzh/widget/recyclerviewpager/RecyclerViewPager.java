// Stand-in for RecyclerViewPager's com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager (the served 1.0.8
// lacks what the app calls): a RecyclerView that moves page by page. A fling, or a drag of more than a third of
// the view, goes to the next or previous position from the one at touch-down; a shorter drag springs back.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewPager extends RecyclerView {
    protected int mPositionOnTouchDown = NO_POSITION;
    protected int mPositionBeforeScroll = NO_POSITION;
    protected int mSmoothScrollTargetPosition = NO_POSITION;

    private int mScrolledSinceTouchDown;
    private boolean mDragged;
    private boolean mFlung;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : ensureRecyclerViewPagerAdapter(adapter));
    }

    @NonNull
    protected RecyclerViewPagerAdapter ensureRecyclerViewPagerAdapter(Adapter adapter) {
        return adapter instanceof RecyclerViewPagerAdapter
                ? (RecyclerViewPagerAdapter) adapter
                : new RecyclerViewPagerAdapter(this, adapter);
    }

    /**
     * The first fully visible position (or the first visible one), NO_POSITION when nothing is shown.
     */
    public int getCurrentPosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            return position != NO_POSITION ? position : layoutManager.findFirstVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        mPositionBeforeScroll = getCurrentPosition();
        mSmoothScrollTargetPosition = position;
        super.smoothScrollToPosition(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPositionOnTouchDown = getCurrentPosition();
            mScrolledSinceTouchDown = 0;
            mFlung = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrolledSinceTouchDown += isHorizontal() ? dx : dy;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = isHorizontal() ? velocityX : velocityY;
        if (getLayoutManager() == null || velocity == 0 || mPositionOnTouchDown == NO_POSITION) {
            return super.fling(velocityX, velocityY);
        }
        mFlung = true;
        smoothScrollToPosition(clampPosition(mPositionOnTouchDown + (velocity > 0 ? 1 : -1)));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mDragged = true;
        } else if (state == SCROLL_STATE_IDLE && mDragged) {
            mDragged = false;
            if (!mFlung && mPositionOnTouchDown != NO_POSITION) {
                int pageSize = isHorizontal() ? getWidth() : getHeight();
                if (Math.abs(mScrolledSinceTouchDown) > pageSize / 3) {
                    smoothScrollToPosition(clampPosition(mPositionOnTouchDown + (mScrolledSinceTouchDown > 0 ? 1 : -1)));
                } else if (isHorizontal()) {
                    smoothScrollBy(-mScrolledSinceTouchDown, 0);
                } else {
                    smoothScrollBy(0, -mScrolledSinceTouchDown);
                }
            }
        }
    }

    private boolean isHorizontal() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    private int clampPosition(int position) {
        int count = getAdapter() != null ? getAdapter().getItemCount() : 0;
        return Math.max(0, Math.min(position, count - 1));
    }
}
