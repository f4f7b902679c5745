/*
 * Maps each StatesImageView state to a reminder drawable, so the base class's setState drives the
 * icon for setting and cancelling a reminder. Both loading states share ic_pending_reminder, and
 * without an edit override EDIT sets resource id 0.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

public class ReminderButton extends StatesImageView {

    public ReminderButton(final Context context) {
        super(context);
    }

    public ReminderButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReminderButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected int getDisabledResourceId() {
        return R.drawable.reminder_3d_icon;
    }

    /**
     * If this drawable is an AnimationDrawable, setState starts it only on LOADING_TO_ENABLE.
     */
    @Override
    protected int getLoadingResourceId() {
        return R.drawable.ic_pending_reminder;
    }

    @Override
    protected int getLoadingToDisableResourceId() {
        return R.drawable.ic_pending_reminder;
    }

    /**
     * ENABLED shows the cancel icon, and PRESSED while ENABLED shows the cancel-pressed one below,
     * so an enabled button offers cancellation.
     */
    @Override
    protected int getEnabledResourceId() {
        return R.drawable.reminder_cancel_3d_icon;
    }

    @Override
    protected int getPressedResourceId() {
        return R.drawable.ic_reminder_pressed;
    }

    @Override
    protected int getCancelPressedResourceId() {
        return R.drawable.ic_reminder_cancel_pressed;
    }
}
