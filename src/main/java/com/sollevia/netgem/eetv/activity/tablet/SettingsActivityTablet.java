/*
 * Declares an empty subclass of SettingsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.SettingsActivity;

public class SettingsActivityTablet extends SettingsActivity {

}
