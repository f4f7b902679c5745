/*
 * Declares an empty subclass of RemoteControlActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.RemoteControlActivity;

public class RemoteControlActivityPhone extends RemoteControlActivity {

}
