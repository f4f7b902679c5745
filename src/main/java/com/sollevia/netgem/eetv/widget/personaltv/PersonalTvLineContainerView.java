/*
 * Lays out a horizontal row of programme tiles followed by a trailing button, sizing the tiles
 * from the row's measured width. onMeasure finds the button and measures once to learn the width.
 * It then derives a 4:3 tile size, writes it into each tile's layout params, and gives the button
 * the width the tiles leave. Finally it measures again with exact specs. Without a trailing
 * button, the default LinearLayout measurement stands.
 */
package com.sollevia.netgem.eetv.widget.personaltv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.widget.VignetteProgrammePersonalTvView;

public class PersonalTvLineContainerView extends LinearLayout {

    private float scaleDpToPixel;
    /**
     * This is 2dp in pixels; density 2 gives 4px. It serves as each tile's right margin and is
     * used in every width sum.
     */
    private float marginPx;
    private boolean isTablet;
    private PersonalTvTrailingButtonContainerView trailingButton = null;

    public PersonalTvLineContainerView(Context context) {
        super(context);
        init();
    }

    public PersonalTvLineContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonalTvLineContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        scaleDpToPixel = getDpToPixelScale();
        marginPx = 2 * scaleDpToPixel;
        isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
    }

    private float getDpToPixelScale() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The button is looked up on every pass, so the child loop can tell it apart from the
        // tiles even after children change.
        trailingButton = findTailingButton();
        // This first pass only supplies getMeasuredWidth; the child sizes it produces are replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != trailingButton) {
            int width = getMeasuredWidth();
            float minTailingButtonWidth = getTrailingButtonMinWidth(width);

            // Every child except the one trailing button is counted as a tile.
            int numberOfChildGridItems = getChildCount() - 1;

            float gridItemWidthPx = getGridItemWidth(width, minTailingButtonWidth);
            // Height is three quarters of the width. For example, 498px wide gives 373.5,
            // truncated to 373 when applied.
            float gridItemHeightPx = 3 * gridItemWidthPx / 4;

            assignWidthAndHeightToChildren(gridItemWidthPx, gridItemHeightPx);

            float totalGridItemsWidthWithMargins = getTotalGridItemsWidth(gridItemWidthPx, numberOfChildGridItems);
            // The button takes the remainder. Phone, width 1000, margin 4: the minimum is 498, the
            // tile is 498, one tile uses 502, and the button gets 498. Tablet, same width and
            // margin: the minimum is 160, the tile is (836 - 8) / 3 = 276, three tiles use 840,
            // and the button gets 160.
            float actualTrailingButtonWidth = width - totalGridItemsWidthWithMargins;
            updateViewSize(trailingButton, (int) actualTrailingButtonWidth, (int) gridItemHeightPx, 0);

            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) gridItemHeightPx, MeasureSpec.EXACTLY);
            // A second pass with exact specs makes the row and its children pick up the new layout
            // params and the 4:3 row height.
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
            measureChildren(newWidthMeasureSpec, newHeightMeasureSpec);
        }
    }

    private float getTrailingButtonMinWidth(int width) {
        // On a tablet the button gets at least 16% of the width. On a phone it gets half of what
        // the margin leaves.
        return isTablet ? 0.16f * width : (width - marginPx) / 2f;
    }

    private float getTotalGridItemsWidth(float gridItemWidthPx, int numberOfChildGridItems) {
        return numberOfChildGridItems * (gridItemWidthPx + marginPx);
    }

    private void assignWidthAndHeightToChildren(float gridItemWidthPx, float gridItemHeightPx) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != trailingButton) {
                updateViewSize(child, (int) gridItemWidthPx, (int) gridItemHeightPx, marginPx);
                if (child instanceof VignetteProgrammePersonalTvView) {
                    ((VignetteProgrammePersonalTvView) child).setWidth((int) gridItemWidthPx);
                    ((VignetteProgrammePersonalTvView) child).setHeight((int) gridItemHeightPx);
                }
            }
        }
    }

    private void updateViewSize(View child, int gridItemWidthPx, int gridItemHeightPx, float margin) {
        // The cast holds because children of a LinearLayout carry its LayoutParams type. The
        // margin is truncated to int, and the button is given 0.
        LinearLayout.LayoutParams childLayoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
        childLayoutParams.width = gridItemWidthPx;
        childLayoutParams.height = gridItemHeightPx;
        childLayoutParams.rightMargin = (int) margin;
        child.setLayoutParams(childLayoutParams);
    }

    private float getGridItemWidth(float width, float minTailingButtonWidth) {
        float gridItemWidth;
        if (isTablet) {
            // Tablets show three grid items before the trailing button
            float availableSpace = width - minTailingButtonWidth - marginPx;
            // Two margins separate the three tiles, and they are subtracted before the space is
            // split.
            gridItemWidth = (availableSpace - 2 * marginPx) / 3;
        } else {
            gridItemWidth = width - marginPx - minTailingButtonWidth;
        }
        return gridItemWidth;
    }

    /**
     * Returns the first trailing-button child, or null if there is none.
     */
    private PersonalTvTrailingButtonContainerView findTailingButton() {
        PersonalTvTrailingButtonContainerView trailingButton = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PersonalTvTrailingButtonContainerView) {
                trailingButton = (PersonalTvTrailingButtonContainerView) child;
                break;
            }
        }
        return trailingButton;
    }

}
