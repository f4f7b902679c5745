/*
 * Opens the status screen. makeIntent picks the phone or tablet subclass from AppManager's tablet
 * check, getContentFragment supplies a new StatusFragment, and updateBreadcrumbManager restarts
 * the breadcrumb trail at STATUS.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.StatusActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.StatusActivityTablet;
import com.sollevia.netgem.eetv.fragment.StatusFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class StatusActivity extends AbstractNavigationActivity {

    public static Intent makeIntent(final Context context) {
        return AppManager.getInstance().isTablet() ? new Intent(context, StatusActivityTablet.class) : new Intent(context, StatusActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        return StatusFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.STATUS;
        // The trail is cleared first, so status becomes the only entry added here rather than
        // being stacked on earlier screens.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }
}
