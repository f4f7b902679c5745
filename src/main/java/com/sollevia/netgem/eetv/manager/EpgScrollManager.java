/*
 * Holds one process-wide vertical scroll offset; volatile, so every thread sees the latest write.
 */
package com.sollevia.netgem.eetv.manager;

public enum EpgScrollManager {

    INSTANCE;

    private volatile int mScrollY;

    public int getScrollY() {
        return mScrollY;
    }

    public void setScrollY(int scrollY) {
        this.mScrollY = scrollY;
    }
}
