package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;

/**
 * Programme vignette of a Personal TV row. PersonalTvLineContainerView computes the tile size and
 * hands it over through setWidth and setHeight, which size the preview image to the tile.
 */
public class VignetteProgrammePersonalTvView extends VignetteProgrammeView {

    public VignetteProgrammePersonalTvView(Context context) {
        super(context);
    }

    public VignetteProgrammePersonalTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VignetteProgrammePersonalTvView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidth(int width) {
        final View preview = findViewById(R.id.program_preview);
        final ViewGroup.LayoutParams lp = preview.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            preview.setLayoutParams(lp);
        }
    }

    public void setHeight(int height) {
        final View preview = findViewById(R.id.program_preview);
        final ViewGroup.LayoutParams lp = preview.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            preview.setLayoutParams(lp);
        }
    }
}
