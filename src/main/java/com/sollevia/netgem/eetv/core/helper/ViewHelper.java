/*
 * Hit-tests window coordinates down a view tree, and replaces a LinearLayout child's weight.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ViewHelper {

    /**
     * Descends one level per pass: the first child whose window bounds strictly contain (x, y)
     * becomes the new root if it is a ViewGroup. The loop stops at a plain view or an empty group,
     * and if no child matches at some level the result is null. A child at (100, 200) sized 50×40
     * covers x 101–149; x = 100 misses.
     */
    public static View findTouchedView(ViewGroup root, float x, float y) {
        boolean foundView = false;
        View touchedView = null;
        do {
            foundView = false;

            for (int i = 0; i < root.getChildCount(); i++) {
                touchedView = root.getChildAt(i);
                int[] location = new int[2];
                touchedView.getLocationInWindow(location);

                int llx = location[0];
                int lly = location[1];

                if (x > llx && x < llx + touchedView.getWidth() && y > lly && y < lly + touchedView.getHeight()) {
                    foundView = true;
                    if (touchedView instanceof ViewGroup) {
                        root = (ViewGroup) touchedView;
                    }
                    break;
                }
            }
        } while (foundView && touchedView instanceof ViewGroup && ((ViewGroup) touchedView).getChildCount() > 0);

        if (!foundView) {
            touchedView = null;
        }
        return touchedView;
    }

    public static void updateViewWeight(View view, float weight) {

        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The new params keep width and height but not margins or gravity; views with other
            // params types are left unchanged.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(oldLayoutParams.width, oldLayoutParams.height, weight);
            view.setLayoutParams(newLayoutParams);
        }
    }
}
