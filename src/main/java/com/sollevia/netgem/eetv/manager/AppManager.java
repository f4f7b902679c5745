/*
 * Eager singleton, built when the class first loads, that caches whether the resources mark the
 * device as a tablet. The application context must already exist at that point.
 */
package com.sollevia.netgem.eetv.manager;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;

public class AppManager {

    private static AppManager ourInstance = new AppManager();
    private boolean mIsTablet;

    public static AppManager getInstance() {
        return ourInstance;
    }

    private AppManager() {
        mIsTablet = EETVApplication.getContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public boolean isTablet() {
        return mIsTablet;
    }
}
