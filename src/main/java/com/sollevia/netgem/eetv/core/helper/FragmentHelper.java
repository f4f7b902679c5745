/*
 * Checks whether fragments with given tags are registered in a support FragmentManager, judging
 * presence only by findFragmentByTag returning non-null.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {

    /**
     * Stops at the first tag that is found. A null or empty tag array gives false.
     */
    public static boolean isAtLeastOneFragmentOnScreen(FragmentManager fragmentManager, String... fragmentsTags) {
        boolean isFragmentOnScreen = false;
        if (fragmentsTags != null && fragmentsTags.length > 0) {
            for (String currentTag : fragmentsTags) {
                isFragmentOnScreen = isFragmentOnScreen(fragmentManager, currentTag);
                if (isFragmentOnScreen) {
                    break;
                }
            }
        }
        return isFragmentOnScreen;
    }

    /**
     * A null manager gives false instead of throwing.
     */
    public static boolean isFragmentOnScreen(FragmentManager fragmentManager, String tag) {
        boolean isFragmentOnScreen = false;
        if (fragmentManager != null) {
            Fragment fragmentOnScreen = fragmentManager.findFragmentByTag(tag);
            if (fragmentOnScreen != null) {
                isFragmentOnScreen = true;
            }
        }

        return isFragmentOnScreen;
    }
}
