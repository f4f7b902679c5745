/*
 * Declares a public class with no fields or methods, holding no state.
 */
package com.sollevia.netgem.eetv.behavior;

public class RadioButtonBehavior {
}
