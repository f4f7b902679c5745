/*
 * Lets a pager show several adapter items per page. Plain adapters are wrapped in a multi-item
 * pager adapter. With a linear layout manager, smooth scrolling goes a whole page at a time
 * instead of to the requested position. smoothScrollToPosition stores the starting and requested
 * positions in inherited fields. It then uses only the requested position's direction, relative to
 * the position captured at touch down, to pick a page-aligned target. Other layout managers fall
 * back to the parent's scrolling.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * In case we want to display more than 1 item per page of recyclerViewPager
 *
 */
public class MultipleItemsRecyclerViewPager extends RecyclerViewPager {

    /**
     * Items per page. smoothScrollToPosition divides by it, so it must stay above zero. The
     * default of 1 gives one item per page.
     */
    private int mNbOfItemsPerPage = 1;

    public MultipleItemsRecyclerViewPager(Context context) {
        super(context);
    }

    public MultipleItemsRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleItemsRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getNbOfItemsPerPage() {
        return mNbOfItemsPerPage;
    }

    public void setNbOfItemsPerPage(int nbOfItemsPerPage) {
        this.mNbOfItemsPerPage = nbOfItemsPerPage;
    }

    @NonNull
    @Override
    protected RecyclerViewPagerAdapter ensureRecyclerViewPagerAdapter(RecyclerView.Adapter adapter) {
        // An adapter that already is a pager adapter is returned unchanged; any other adapter is
        // wrapped together with this view.
        return adapter instanceof RecyclerViewPagerAdapter ?
                (RecyclerViewPagerAdapter) adapter :
                new MultipleItemsRecyclerViewPagerAdapter<>(this, adapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void smoothScrollToPosition(final int position) {
        // Both inherited fields are set even when no scroll ends up starting below.
        mPositionBeforeScroll = getCurrentPosition();
        mSmoothScrollTargetPosition = position;

        if (getLayoutManager() != null && getLayoutManager() instanceof LinearLayoutManager) {
            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            return getLayoutManager() == null ? null : ((LinearLayoutManager) getLayoutManager()).computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                            if (getLayoutManager() != null) {
                                // For a positive dy, the target's top decoration height is
                                // subtracted; otherwise its bottom decoration height is added, so
                                // the snap distance leaves out the decoration on the side being
                                // scrolled from.
                                int dx = this.calculateDxToMakeVisible(targetView, this.getHorizontalSnapPreference());
                                int dy = this.calculateDyToMakeVisible(targetView, this.getVerticalSnapPreference());
                                if (0 < dy) {
                                    dy -= getLayoutManager().getTopDecorationHeight(targetView);
                                } else {
                                    dy += getLayoutManager().getBottomDecorationHeight(targetView);
                                }

                                // The straight-line distance drives the deceleration time, e.g. dx
                                // 300 and dy 400 give 500. If the computed time is zero, the
                                // action is left unchanged.
                                final int distance = (int) Math.sqrt(dx * dx + dy * dy);
                                final int time = this.calculateTimeForDeceleration(distance);
                                if (time > 0) {
                                    action.update(-dx, -dy, time, mDecelerateInterpolator);
                                }
                            }
                        }
                    };

            int targetPosition;
            // Example with 3 items per page and touch-down position 7. Going backward gives (7/3 -
            // 1)*3 = 3, the first item of the previous page, clamped at 0. Going forward gives (2
            // + 1)*3 + 2 = 11, the last item of the next page, so that whole page scrolls into
            // view. An equal position gives -1.
            if (mPositionOnTouchDown > position) {
                targetPosition = Math.max(0, (mPositionOnTouchDown / mNbOfItemsPerPage - 1) * mNbOfItemsPerPage);
            } else if (mPositionOnTouchDown < position) {
                targetPosition = (mPositionOnTouchDown / mNbOfItemsPerPage + 1) * mNbOfItemsPerPage +  mNbOfItemsPerPage - 1;
            } else {
                targetPosition = -1;
            }

            linearSmoothScroller.setTargetPosition(targetPosition);
            // The scroller always gets a target, but a target of -1 never starts a scroll.
            if (targetPosition != -1) {
                getLayoutManager().startSmoothScroll(linearSmoothScroller);
            }
        } else {
            super.smoothScrollToPosition(position);
        }
    }
}
