/*
 * Serves as the home screen. On tablets a horizontal hubs fragment is the content and on phones a
 * vertical one, and it is kept in a field so back presses can return it to its home hub instead of
 * leaving. Every start clears the breadcrumb stack and starts the application services. Permission
 * results are forwarded to every attached fragment.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sollevia.netgem.eetv.activity.phone.MainActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.MainActivityTablet;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.fragment.AbstractHubsFragment;
import com.sollevia.netgem.eetv.fragment.HorizontalHubsFragment;
import com.sollevia.netgem.eetv.fragment.VerticalHubsFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;

import java.util.List;

public class MainActivity extends AbstractNavigationActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only the field matching the device type is assigned, by getContentFragment, and the other
     * stays null. onBackPressed relies on this to pick its branch.
     */
    private HorizontalHubsFragment horizontalHubsFragment;
    private VerticalHubsFragment verticalHubsFragment;

    public static Intent makeIntent(Context context) {
        final Intent intent = getActivityIntent(context);
        // CLEAR_TOP brings an existing home instance forward and finishes the activities above it.
        // NEW_TASK allows the intent to be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @NonNull
    private static Intent getActivityIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, MainActivityTablet.class)
                : new Intent(context, MainActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        AbstractHubsFragment fragment;
        if (AppManager.getInstance().isTablet()) {
            horizontalHubsFragment = HorizontalHubsFragment.newInstance();
            fragment = horizontalHubsFragment;
        } else {
            verticalHubsFragment = VerticalHubsFragment.newInstance();
            fragment = verticalHubsFragment;
        }
        return fragment;
    }

    @Override
    protected void updateBreadcrumbManager() {
        // The home screen has no breadcrumb label and leaves the stack empty.
        mBreadcrumbText = null;
        BreadcrumbManager.INSTANCE.emptyStack();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so returning home from another screen also
        // clears the breadcrumb stack and starts the services again.
        updateBreadcrumbManager();
        EETVApplication.startServices(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The fragment list may be null or contain null entries, and both are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer gets the default back handling. Otherwise, while a hubs fragment exists,
        // back goes to its home hub and the activity is not left.
        if (isDrawerOpen()) {
            super.onBackPressed();
        } else if (horizontalHubsFragment != null) {
            horizontalHubsFragment.goToHomeHub();
        } else if (verticalHubsFragment != null) {
            verticalHubsFragment.goToHomeHub();
        } else {
            super.onBackPressed();
        }
    }

    // Click handler taking the clicked view
    public void restartPairing(View v) {
        // The view argument is not used. The content is simply displayed again through
        // displayContent.
        displayContent();
    }

}
