/*
 * Empty class with no fields or methods.
 */
package com.sollevia.netgem.eetv.widget;

public class MyBarHighlighter {
}
