/*
 * Declares an empty subclass of ReplayActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.ReplayActivity;

public class ReplayActivityTablet extends ReplayActivity {

}
