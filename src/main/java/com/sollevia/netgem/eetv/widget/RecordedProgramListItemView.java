/*
 * Same vignette as the other series list items but inflated from recorded_program_vignette; only
 * the layout differs, and the inherited program and episode text fields are bound the same way.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

public class RecordedProgramListItemView extends GenericSeriesCardVignetteView {

    public RecordedProgramListItemView(final Context context) {
        super(context);
    }

    public RecordedProgramListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordedProgramListItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onInflateView() {
        // The recorded layout must reuse the program_infos and episode_infos ids, because the
        // inherited fields are filled only from these two ids.
        inflate(getContext(), R.layout.recorded_program_vignette, this);
        mProgramInfos = (TextView) findViewById(R.id.program_infos);
        mEpisodeInfos = (TextView) findViewById(R.id.episode_infos);
    }

}
