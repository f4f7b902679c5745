/*
 * Declares an empty subclass of MainActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.MainActivity;

public class MainActivityTablet extends MainActivity {

}
