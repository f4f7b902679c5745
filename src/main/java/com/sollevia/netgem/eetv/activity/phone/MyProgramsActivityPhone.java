/*
 * Declares an empty subclass of MyProgramsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.MyProgramsActivity;

public class MyProgramsActivityPhone extends MyProgramsActivity {

}
