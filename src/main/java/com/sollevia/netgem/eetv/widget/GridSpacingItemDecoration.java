package com.sollevia.netgem.eetv.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a vertical GridLayoutManager: every column, including the outer edges, is
 * separated by the given spacing, and each row is followed by it. Items spanning the whole width
 * get the spacing on both sides.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GridSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            final GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
        }
        // Each column gives up the same share of the (spanCount + 1) gaps, e.g. with 2 columns and
        // 12 px: left column 12 / 6, right column 6 / 12.
        outRect.left = mSpacing - spanIndex * mSpacing / spanCount;
        outRect.right = (spanIndex + spanSize) * mSpacing / spanCount;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? mSpacing : 0;
        outRect.bottom = mSpacing;
    }
}
