/*
 * Opens the recordings screen on the phone or tablet subclass. A boolean extra switches the screen
 * between the recordings list and the scheduled recordings mosaic. The same flag, read as false
 * when absent, is passed to the device-specific fragment and selects the breadcrumb label, which
 * becomes the only stack entry.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.RecordingsActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.RecordingsActivityTablet;
import com.sollevia.netgem.eetv.fragment.RecordingsFragment;
import com.sollevia.netgem.eetv.fragment.RecordingsTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class RecordingsActivity extends AbstractNavigationActivity {

    /**
     * Key for the scheduled-mosaic flag. Every reader defaults it to false, so an intent without
     * it behaves like the plain recordings view.
     */
    private static final String IS_SCHEDULED_MOSAIC = "IS_SCHEDULED_MOSAIC";

    public static Intent makeIntent(Context context) {
        // Plain recordings view, identical to passing false.
        return makeIntent(context, false);
    }

    public static Intent makeIntent(Context context, boolean isScheduledMosaic) {
        final Intent intent = getActivityIntent(context);
        intent.putExtra(IS_SCHEDULED_MOSAIC, isScheduledMosaic);
        return intent;
    }

    @NonNull
    private static Intent getActivityIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, RecordingsActivityTablet.class)
                : new Intent(context, RecordingsActivityPhone.class);
    }

    @Override
    protected Fragment getContentFragment() {
        // Tablet and phone fragments both receive the same flag read from the intent.
        return AppManager.getInstance().isTablet()
                ? RecordingsTabletFragment.newInstance(getIntent().getBooleanExtra(IS_SCHEDULED_MOSAIC, false))
                : RecordingsFragment.newInstance(getIntent().getBooleanExtra(IS_SCHEDULED_MOSAIC, false));
    }

    @Override
    protected void updateBreadcrumbManager() {
        // true gives SCHEDULED_RECORDINGS, while false or a missing extra gives RECORDINGS.
        if (getIntent().getBooleanExtra(IS_SCHEDULED_MOSAIC, false)) {
            mBreadcrumbText = BreadcrumbText.SCHEDULED_RECORDINGS;
        } else {
            mBreadcrumbText = BreadcrumbText.RECORDINGS;
        }
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
