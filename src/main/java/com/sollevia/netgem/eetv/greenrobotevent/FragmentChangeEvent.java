/*
 * Immutable holder for one int index, fixed at construction and read back through getIndex.
 */
package com.sollevia.netgem.eetv.greenrobotevent;

public class FragmentChangeEvent {

    private int index;

    public FragmentChangeEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
