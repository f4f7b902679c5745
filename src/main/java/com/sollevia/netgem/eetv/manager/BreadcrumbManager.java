/*
 * Enum singleton holding the breadcrumb trail in insertion order. Adding a BreadcrumbText that is
 * already present, judged by its equals and hashCode, leaves the trail unchanged.
 */
package com.sollevia.netgem.eetv.manager;

import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.LinkedHashSet;

public enum BreadcrumbManager {

    INSTANCE;

    private volatile LinkedHashSet<BreadcrumbText> mBreadcrumbSet = new LinkedHashSet<>();

    /**
     * Returns the field itself, so changes made by callers affect the shared trail.
     */
    public LinkedHashSet<BreadcrumbText> getBreadcrumbSet() {
        return mBreadcrumbSet;
    }

    public void addToStack(BreadcrumbText breadcrumbText) {
        if (!mBreadcrumbSet.contains(breadcrumbText)){
            mBreadcrumbSet.add(breadcrumbText);
        }
    }

    public void emptyStack() {
        mBreadcrumbSet.clear();
    }
}
