/*
 * Declares an empty subclass of EpgActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.EpgActivity;

public class EpgActivityPhone extends EpgActivity {

}
