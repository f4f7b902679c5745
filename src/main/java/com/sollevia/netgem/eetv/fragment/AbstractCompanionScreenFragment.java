/*
 * Makes each subclass supply a string resource id for its title.
 */
package com.sollevia.netgem.eetv.fragment;

import android.support.annotation.StringRes;

public abstract class AbstractCompanionScreenFragment extends BaseFragment {

    @StringRes
    public abstract int getTitle();

}
