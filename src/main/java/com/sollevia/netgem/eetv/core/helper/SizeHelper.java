/*
 * Returns the current display width in pixels from the context's resources.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;

public class SizeHelper {

	public static int calculateScreenWidth(Context context) {

		return context.getResources().getDisplayMetrics().widthPixels;

	}
}
