/*
 * A Parcelable type that can also report a title string.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.os.Parcelable;

public interface LanguageInterface extends Parcelable {
	String getTitle();
}
