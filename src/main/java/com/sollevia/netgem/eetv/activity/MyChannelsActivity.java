/*
 * Opens the my channels screen. AppManager's isTablet flag picks both the phone or tablet activity
 * subclass for the intent and the matching content fragment. The breadcrumb trail is reset to the
 * single my channels label.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.MyChannelsActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.MyChannelsActivityTablet;
import com.sollevia.netgem.eetv.fragment.MyChannelsFragment;
import com.sollevia.netgem.eetv.fragment.MyChannelsTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class MyChannelsActivity extends AbstractNavigationActivity {

    /**
     * The returned intent targets a device-specific subclass, never this class.
     */
    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, MyChannelsActivityTablet.class)
                : new Intent(context, MyChannelsActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        return AppManager.getInstance().isTablet()
                ? MyChannelsTabletFragment.newInstance()
                : MyChannelsFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.MY_CHANNELS;
        // Clearing first makes my channels the root of the breadcrumb trail, whatever screen came
        // before.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
