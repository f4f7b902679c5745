/*
 * Opens the my programmes screen. AppManager's isTablet flag picks both the phone or tablet
 * activity subclass for the intent and the matching content fragment. The breadcrumb trail is
 * reset so MY_PROGRAMMES is its only entry.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.MyProgramsActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.MyProgramsActivityTablet;
import com.sollevia.netgem.eetv.fragment.MyProgramsFragment;
import com.sollevia.netgem.eetv.fragment.MyProgramsTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class MyProgramsActivity extends AbstractNavigationActivity {

    /**
     * The intent names the device-specific subclass rather than this class.
     */
    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, MyProgramsActivityTablet.class)
                : new Intent(context, MyProgramsActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        return AppManager.getInstance().isTablet()
                ? MyProgramsTabletFragment.newInstance()
                : MyProgramsFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.MY_PROGRAMMES;
        // Clearing before adding makes this screen the root of the breadcrumb trail.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
