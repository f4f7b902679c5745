/*
 * Declares an empty subclass of RecordingsActivity, so all behaviour comes from the parent.
 */
package com.sollevia.netgem.eetv.activity.phone;

import com.sollevia.netgem.eetv.activity.RecordingsActivity;

public class RecordingsActivityPhone extends RecordingsActivity {

}
