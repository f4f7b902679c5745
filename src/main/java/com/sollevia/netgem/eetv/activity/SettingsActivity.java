/*
 * Opens the settings screen. makeIntent targets the phone or tablet subclass using AppManager's
 * tablet check, getContentFragment supplies a new SettingsFragment, and updateBreadcrumbManager
 * resets the breadcrumb trail so it starts at settings.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.SettingsActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.SettingsActivityTablet;
import com.sollevia.netgem.eetv.fragment.SettingsFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class SettingsActivity extends AbstractNavigationActivity {

    public static Intent makeIntent(final Context context) {
        return AppManager.getInstance().isTablet() ? new Intent(context, SettingsActivityTablet.class) : new Intent(context, SettingsActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.SETTINGS;
        // The stack is emptied before SETTINGS is added, so settings starts a new trail instead of
        // extending the one from the previous screen.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }
}
