/*
 * Supplies series-recording drawables to StatesImageView, whose setState chooses among them;
 * unlike the reminder button, the two loading directions use different pending icons. ENABLED
 * shows the cancel series icon and PRESSED from ENABLED the cancel-pressed one, so an active
 * series recording is presented as something to cancel. EDIT is not overridden and falls back to
 * resource id 0.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

public class SeriesRecordButton extends StatesImageView {

    public SeriesRecordButton(final Context context) {
        super(context);
    }

    public SeriesRecordButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesRecordButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeriesRecordButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getDisabledResourceId() {
        return R.drawable.ic_series_recordings_3d_normal;
    }

    /**
     * Only this loading drawable is started when it is an AnimationDrawable; setState never starts
     * the one from getLoadingToDisableResourceId.
     */
    @Override
    protected int getLoadingResourceId() {
        return R.drawable.ic_pending_series_recordings;
    }

    @Override
    protected int getLoadingToDisableResourceId() {
        return R.drawable.ic_disable_pending_series_recordings;
    }

    @Override
    protected int getEnabledResourceId() {
        return R.drawable.ic_cancel_series_recordings_3d_normal;
    }

    @Override
    protected int getPressedResourceId() {
        return R.drawable.ic_series_recordings_pressed;
    }

    @Override
    protected int getCancelPressedResourceId() {
        return R.drawable.ic_cancel_series_recordings_pressed;
    }
}
