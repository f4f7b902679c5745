/*
 * Single-method callback through which a back press is offered to an implementer, which returns a
 * boolean to the caller.
 */
package com.sollevia.netgem.eetv.fragment;

public interface OnBackPressed {

    boolean onBackPressed();

}
