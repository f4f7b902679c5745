/*
 * Declares an empty subclass of LiveChannelsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;

public class LiveChannelsActivityTablet extends LiveChannelsActivity {

}
