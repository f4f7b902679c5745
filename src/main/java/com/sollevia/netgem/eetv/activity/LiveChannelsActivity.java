/*
 * Opens the live channels screen. AppManager's isTablet flag picks both the phone or tablet
 * subclass that the intent targets and the matching content fragment. The breadcrumb trail is
 * reset so the live channels label is its only entry.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.LiveChannelsActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.LiveChannelsActivityTablet;
import com.sollevia.netgem.eetv.fragment.LiveChannelsFragment;
import com.sollevia.netgem.eetv.fragment.LiveChannelsTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class LiveChannelsActivity extends AbstractNavigationActivity {

    /**
     * The returned intent names the device-specific subclass, never LiveChannelsActivity itself,
     * so callers get the right layout without checking the device type.
     */
    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, LiveChannelsActivityTablet.class)
                : new Intent(context, LiveChannelsActivityPhone.class);
    }


    @Override
    protected Fragment getContentFragment() {
        return AppManager.getInstance().isTablet()
                ? LiveChannelsTabletFragment.newInstance()
                : LiveChannelsFragment.newInstance();

    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.LIVE_CHANNELS;
        // Emptying the stack before adding makes this screen the root of the breadcrumb trail,
        // whatever screen was open before.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
