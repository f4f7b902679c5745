/*
 * Shows the series card for one Program. The static makeIntent builders pack the program and a
 * from-EPG flag into an Intent aimed at the phone or tablet subclass, and getContentFragment reads
 * the same extras back to build the matching series card fragment. On phones, back first pops the
 * content fragment's child back stack and leaves the activity only when that stack is empty. The
 * breadcrumb update drops one live, replay or TV guide entry and then pushes programme details.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.phone.SeriesCardActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.SeriesCardActivityTablet;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

public class SeriesCardActivity extends AbstractNavigationActivity {
    private static final String EXTRA_PROGRAM = "EXTRA_PROGRAM";
    private static final String EXTRA_BUTTONS_LOCATION = "EXTRA_BUTTONS_LOCATION";

    public static Intent makeIntent(final Context context, final Program program) {
        final Intent intent = getActivityIntent(context);
        intent.putExtra(EXTRA_PROGRAM, program);
        // With no buttons location the flag is false, the same value getContentFragment falls back
        // to when the extra is missing.
        intent.putExtra(EXTRA_BUTTONS_LOCATION, false);
        return intent;
    }

    public static Intent makeIntent(final Context context, final Program program, final ButtonsFragment.ButtonsLocation buttonsLocation) {
        final Intent intent = getActivityIntent(context);
        intent.putExtra(EXTRA_PROGRAM, program);
        // Only EPG_PROGRAM_DETAILS is stored as true, and any other location, including null,
        // becomes false, so the extra holds a yes/no answer rather than the location itself.
        intent.putExtra(EXTRA_BUTTONS_LOCATION, buttonsLocation == ButtonsFragment.ButtonsLocation.EPG_PROGRAM_DETAILS);
        return intent;
    }

    @NonNull
    private static Intent getActivityIntent(final Context context) {
        // Chooses the phone or tablet subclass from AppManager's tablet check, the same check
        // getContentFragment and onBackPressed use.
        return AppManager.getInstance().isTablet() ? new Intent(context, SeriesCardActivityTablet.class) : new Intent(context, SeriesCardActivityPhone.class);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getContentFragment() {
        final Intent intent = getIntent();
        final Program program = intent.getParcelableExtra(EXTRA_PROGRAM);
        // Although it is read under the EXTRA_BUTTONS_LOCATION key, it is used as the from-EPG
        // flag and defaults to false when absent.
        final boolean isFromEpg = intent.getBooleanExtra(EXTRA_BUTTONS_LOCATION, false);
        return AppManager.getInstance().isTablet()
            ? SeriesCardTabletFragment.newInstance(program, isFromEpg)
            : SeriesCardPhoneFragment.newInstance(program, isFromEpg);
    }

    @Override
    public void onBackPressed() {
        if (!AppManager.getInstance().isTablet()) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Popping the child back stack first lets back step out of nested pages inside the
            // series card before the activity closes; a null fragment or an empty stack falls
            // through to the default behaviour.
            if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                fragment.getChildFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.PROGRAMME_DETAILS;
        // Removes the first live, replay or TV guide entry; the loop stops right after the removal
        for (final BreadcrumbText breadcrumbText : BreadcrumbManager.INSTANCE.getBreadcrumbSet()) {
            if (breadcrumbText == BreadcrumbText.LIVE || breadcrumbText == BreadcrumbText.REPLAY || breadcrumbText == BreadcrumbText.TV_GUIDE) {
                BreadcrumbManager.INSTANCE.getBreadcrumbSet().remove(breadcrumbText);
                break;
            }
        }
        // Programme details is pushed only after the removal, so at most one live, replay or TV
        // guide entry is dropped ahead of it.
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }
}
