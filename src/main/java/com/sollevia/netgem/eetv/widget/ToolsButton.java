/*
 * Gives StatesImageView a tools icon that is the same when enabled or disabled and one pressed
 * icon for both pressed cases, so only PRESSED changes its look. Both loading states return 0, so
 * setState passes resource id 0 for them.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

public class ToolsButton extends StatesImageView {

    public ToolsButton(final Context context) {
        super(context);
    }

    public ToolsButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolsButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getDisabledResourceId() {
        return R.drawable.tools_3d_icon;
    }

    /**
     * 0 is not a drawable id; the loading states have no icon of their own for this button.
     */
    @Override
    protected int getLoadingResourceId() {
        return 0;
    }

    @Override
    protected int getLoadingToDisableResourceId() {
        return 0;
    }

    @Override
    protected int getEnabledResourceId() {
        return R.drawable.tools_3d_icon;
    }

    /**
     * Pressed and cancel-pressed share one drawable, so the ENABLED check in setState makes no
     * visible difference here.
     */
    @Override
    protected int getPressedResourceId() {
        return R.drawable.ic_tools_pressed;
    }

    @Override
    protected int getCancelPressedResourceId() {
        return R.drawable.ic_tools_pressed;
    }
}
