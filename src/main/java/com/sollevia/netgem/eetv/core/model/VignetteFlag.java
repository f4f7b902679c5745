/*
 * Ties each flag to a drawable resource id from the module's R class, which getIcon returns for
 * display.
 */
package com.sollevia.netgem.eetv.core.model;

import android.support.annotation.DrawableRes;

import com.sollevia.netgem.eetv.core.R;

public enum  VignetteFlag {
    TWITTER(R.drawable.flag_twitter),
    RECORD(R.drawable.flag_record),
    REMINDER(R.drawable.flag_reminder);

    @DrawableRes
    private int mIcon;

    VignetteFlag(@DrawableRes final int icon) {
        this.mIcon = icon;
    }

    @DrawableRes
    public int getIcon() {
        return mIcon;
    }
}
