/*
 * Declares an empty subclass of MyPhotosAndVideosActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.MyPhotosAndVideosActivity;

public class MyPhotosAndVideosActivityTablet extends MyPhotosAndVideosActivity {

}
