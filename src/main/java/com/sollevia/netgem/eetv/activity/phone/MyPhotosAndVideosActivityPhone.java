/*
 * Declares an empty subclass of MyPhotosAndVideosActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.MyPhotosAndVideosActivity;

public class MyPhotosAndVideosActivityPhone extends MyPhotosAndVideosActivity {

}
