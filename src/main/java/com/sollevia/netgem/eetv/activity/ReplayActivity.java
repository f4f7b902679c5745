/*
 * Opens the replay screen. AppManager's isTablet flag picks both the phone or tablet activity
 * subclass for the intent and the matching content fragment. The breadcrumb trail is reset to a
 * single REPLAY label.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.ReplayActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.ReplayActivityTablet;
import com.sollevia.netgem.eetv.fragment.ReplayFragment;
import com.sollevia.netgem.eetv.fragment.ReplayTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class ReplayActivity extends AbstractNavigationActivity {

    /**
     * The intent targets the device-specific subclass, never ReplayActivity itself.
     */
    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, ReplayActivityTablet.class)
                : new Intent(context, ReplayActivityPhone.class);
    }


    @Override
    protected Fragment getContentFragment() {
        return AppManager.getInstance().isTablet()
                ? ReplayTabletFragment.newInstance()
                : ReplayFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.REPLAY;
        // Emptying first leaves REPLAY as the only entry on the stack.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
