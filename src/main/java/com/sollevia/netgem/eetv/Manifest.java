/*
 * Constant holding the name of the app's C2D_MESSAGE permission.
 */
package com.sollevia.netgem.eetv;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "uk.co.ee.eetv.permission.C2D_MESSAGE";
    }
}
