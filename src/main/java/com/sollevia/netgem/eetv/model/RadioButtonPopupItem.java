/*
 * Parcelable popup radio entry contract: a title string resource and an enabled flag.
 */
package com.sollevia.netgem.eetv.model;

import android.os.Parcelable;
import android.support.annotation.StringRes;

public interface RadioButtonPopupItem extends Parcelable {
    @StringRes
    int getTitle();

    boolean isEnabled();
}
