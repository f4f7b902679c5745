package com.sollevia.netgem.eetv.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tablet grid spacing: the given spacing on every side of every item, so two neighbouring items
 * are two spacings apart (GridMasterPageFragment sizes its cells with this, 6 spacings per row of
 * 3).
 */
public class GridSpacingItemTabletDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GridSpacingItemTabletDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
