/*
 * Wraps a list of conflict timers in a holder whose setter returns itself for chaining; the list
 * reference is stored as passed.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.List;

public class ConflictTimersData {

    private List<ConflictTimer> mConflictTimers;

    public List<ConflictTimer> getConflictTimers() {
        return mConflictTimers;
    }

    public ConflictTimersData setConflictTimers(List<ConflictTimer> conflictTimers) {
        mConflictTimers = conflictTimers;
        return this;
    }
}
