/*
 * Shows the TV guide fragment, with makeIntent choosing the tablet or phone subclass, and resets
 * the breadcrumb stack to hold only the TV guide entry. On back, the first fragment that
 * implements OnBackPressed may consume the press; otherwise default back runs.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.EpgActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.EpgActivityTablet;
import com.sollevia.netgem.eetv.fragment.EpgFragment;
import com.sollevia.netgem.eetv.fragment.OnBackPressed;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.List;

public class EpgActivity extends AbstractNavigationActivity {

    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet() ?
                new Intent(context, EpgActivityTablet.class) :
                new Intent(context, EpgActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        return EpgFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.TV_GUIDE;
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Only the first OnBackPressed fragment is asked; if it returns false, or none exists, the
        // activity's default back runs.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressed) {
                    handled = ((OnBackPressed) fragment).onBackPressed();
                    break;
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

}
