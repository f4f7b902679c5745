/*
 * Opens the photos and videos screen on the phone or tablet activity subclass, carrying a list of
 * live programs as a parcelable array extra. The content fragment is chosen by device type and
 * created without arguments. The breadcrumb trail is reset to one photos and videos label.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.activity.phone.MyPhotosAndVideosActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.MyPhotosAndVideosActivityTablet;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.fragment.MyPhotosAndVideosFragment;
import com.sollevia.netgem.eetv.fragment.MyPhotosAndVideosTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosAndVideosActivity extends AbstractNavigationActivity {

    private static final String EXTRA_LIVE_PROGRAMS = "EXTRA_LIVE_PROGRAMS";


    public static Intent makeIntent(Context context, List<LiveProgram> livePrograms) {
        final Intent intent = getActivityIntent(context);
        // The cast requires the list to be an ArrayList at runtime. Any other List implementation
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra(EXTRA_LIVE_PROGRAMS, (ArrayList<? extends Parcelable>)livePrograms);
        return intent;
    }

    @NonNull
    private static Intent getActivityIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, MyPhotosAndVideosActivityTablet.class)
                : new Intent(context, MyPhotosAndVideosActivityPhone.class);
    }

    public static Intent makeIntent(Context context) {
        // Passes a null list, so the live programs extra is stored as null.
        return makeIntent(context, null);
    }

    @Override
    protected Fragment getContentFragment() {
        // Neither fragment factory takes arguments, so the content is the same whichever
        // makeIntent overload was used.
        return AppManager.getInstance().isTablet()
                ? MyPhotosAndVideosTabletFragment.newInstance()
                : MyPhotosAndVideosFragment.newInstance();
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.MY_PHOTOS_AND_VIDEOS;
        // Emptying first leaves the photos and videos label as the only breadcrumb entry.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

}
