/*
 * Supplies StatesImageView with a drawable for each of its button states through these getters,
 * which the base class calls. The six getters resolve to three images: the delete icon for both
 * resting states, the pending icon for both loading states, and the pressed icon for both pressed
 * states.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

/**
 * Delete button drawables. The button rests in DISABLED (delete offered) and shows the pending
 * drawable while a deletion runs; pressing shows the pressed image whatever the state.
 */
public class DeleteButton extends StatesImageView {

    public DeleteButton(final Context context) {
        super(context);
    }

    public DeleteButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation; older
     * devices must go through the other constructors.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeleteButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getDisabledResourceId() {
        return R.drawable.delete_3d_icon;
    }

    @Override
    protected int getLoadingResourceId() {
        return R.drawable.pending_acqua_3d;
    }

    @Override
    protected int getLoadingToDisableResourceId() {
        return R.drawable.pending_acqua_3d;
    }

    /**
     * Same icon as getDisabledResourceId, so a change between enabled and disabled does not alter
     * the picture.
     */
    @Override
    protected int getEnabledResourceId() {
        return R.drawable.delete_3d_icon;
    }

    @Override
    protected int getPressedResourceId() {
        return R.drawable.ic_delete_pressed;
    }

    @Override
    protected int getCancelPressedResourceId() {
        return R.drawable.ic_delete_pressed;
    }
}
