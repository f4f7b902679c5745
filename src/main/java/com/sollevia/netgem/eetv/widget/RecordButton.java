/*
 * Supplies StatesImageView with the record-button drawable for each of its states, including an
 * edit state, through getters that the base class calls.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

/**
 * Record toggle drawables: DISABLED offers recording, ENABLED shows a scheduled episode and EDIT a
 * scheduled series. Both loading states share the pending drawable.
 */
public class RecordButton extends StatesImageView {

    public RecordButton(final Context context) {
        super(context);
    }

    public RecordButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecordButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getDisabledResourceId() {
        return R.drawable.record_3d_icon;
    }

    @Override
    protected int getLoadingResourceId() {
        return R.drawable.ic_pending_record;
    }

    /**
     * Same drawable as getLoadingResourceId, so a loading phase that ends in disabled looks no
     * different from any other.
     */
    @Override
    protected int getLoadingToDisableResourceId() {
        return R.drawable.ic_pending_record;
    }

    @Override
    protected int getEnabledResourceId() {
        return R.drawable.record_cancel_3d_icon;
    }

    /**
     * Pressing uses its own record image, distinct from the one getCancelPressedResourceId gives,
     * so the two press feedbacks differ.
     */
    @Override
    protected int getPressedResourceId() {
        return R.drawable.ic_record_pressed;
    }

    @Override
    protected int getCancelPressedResourceId() {
        return R.drawable.ic_record_cancel_pressed;
    }

    @Override
    protected int getEditResourceId() {
        return R.drawable.record_series_3d_icon;
    }
}
