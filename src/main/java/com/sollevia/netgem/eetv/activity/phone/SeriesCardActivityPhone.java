/*
 * Declares an empty subclass of SeriesCardActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.SeriesCardActivity;

public class SeriesCardActivityPhone extends SeriesCardActivity {

}
