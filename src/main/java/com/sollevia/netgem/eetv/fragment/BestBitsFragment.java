/*
 * Declares an empty class with no fields or methods.
 */
package com.sollevia.netgem.eetv.fragment;

public class BestBitsFragment {
}
