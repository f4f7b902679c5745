package com.sollevia.netgem.eetv.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a horizontal line between the rows of a vertical list. The line is
 * the drawable's intrinsic height, or one pixel for drawables without one (a ColorDrawable).
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public RecyclerViewDivider(Drawable divider) {
        mDivider = divider;
    }

    private int getDividerHeight() {
        return mDivider.getIntrinsicHeight() > 0 ? mDivider.getIntrinsicHeight() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No line above the first row.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = getDividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, bottom - getDividerHeight(), right, bottom);
            mDivider.draw(c);
        }
    }
}
