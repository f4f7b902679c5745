package com.sollevia.netgem.eetv.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * Screen measurements in pixels.
 */
public class ViewUtils {

    /**
     * The usable size of the activity's display: x is the width, y the height.
     */
    public static Point getScreenSize(Activity activity) {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The system status bar height, or 0 when the system does not define one.
     */
    public static int getStatusBarHeight() {
        final Resources resources = Resources.getSystem();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
