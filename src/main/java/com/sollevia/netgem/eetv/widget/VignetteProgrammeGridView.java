package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

/**
 * Programme vignette for grid cells: its layout has a single-line title and a bottom (season)
 * title line.
 */
public class VignetteProgrammeGridView extends VignetteProgrammeView {

    public VignetteProgrammeGridView(Context context) {
        super(context);
    }

    public VignetteProgrammeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VignetteProgrammeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.programme_vignette_grid_view;
    }
}
