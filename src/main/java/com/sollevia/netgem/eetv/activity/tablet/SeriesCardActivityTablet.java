/*
 * Declares an empty subclass of SeriesCardActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.tablet;

import com.sollevia.netgem.eetv.activity.SeriesCardActivity;

public class SeriesCardActivityTablet extends SeriesCardActivity {

}
