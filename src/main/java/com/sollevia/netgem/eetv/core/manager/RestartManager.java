/*
 * Holds one in-memory restart-needed flag that starts false and is not persisted.
 */
package com.sollevia.netgem.eetv.core.manager;

public enum RestartManager {

    INSTANCE;

    private boolean mNeedRestart;

    public boolean isNeedRestart() {
        return mNeedRestart;
    }

    public void setNeedRestart(boolean mNeedRestart) {
        this.mNeedRestart = mNeedRestart;
    }
}
