/*
 * Declares an empty subclass of LiveChannelsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;

public class LiveChannelsActivityPhone extends LiveChannelsActivity {

}
