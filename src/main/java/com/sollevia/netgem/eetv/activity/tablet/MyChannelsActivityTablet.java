/*
 * Declares an empty subclass of MyChannelsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.MyChannelsActivity;

public class MyChannelsActivityTablet extends MyChannelsActivity {

}
