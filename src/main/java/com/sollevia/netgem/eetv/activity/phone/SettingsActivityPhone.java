/*
 * Declares an empty subclass of SettingsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.SettingsActivity;

public class SettingsActivityPhone extends SettingsActivity {

}
