/*
 * Declares an empty subclass of StatusActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.StatusActivity;

public class StatusActivityPhone extends StatusActivity {

}
