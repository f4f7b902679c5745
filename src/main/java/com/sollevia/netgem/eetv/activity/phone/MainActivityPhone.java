/*
 * Declares an empty subclass of MainActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.MainActivity;

public class MainActivityPhone extends MainActivity {

}
