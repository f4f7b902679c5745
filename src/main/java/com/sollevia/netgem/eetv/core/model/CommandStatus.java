/*
 * Lists the states a command can be in. Each has a name used for lookup and a drawable for
 * display. SUBMITTED and IN_PROGRESS share the same pending icon.
 */
package com.sollevia.netgem.eetv.core.model;

import android.support.annotation.DrawableRes;

import com.sollevia.netgem.eetv.core.R;

public enum CommandStatus {
    SUBMITTED("Submitted", R.drawable.ic_req_list_pending),
    IN_PROGRESS("InProgress", R.drawable.ic_req_list_pending),
    COMPLETED("Completed", R.drawable.ic_req_list_ok),
    ERROR("Error", R.drawable.ic_req_list_fail);

    private String mName;
    @DrawableRes
    private int mIcon;

    CommandStatus(final String name, @DrawableRes final int icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * Matches names exactly and case-sensitively, so "completed" returns null. Any unknown name,
     * and a null argument, also return null.
     */
    public static CommandStatus findByName(final String name) {
        for (CommandStatus status : CommandStatus.values()) {
            if (status.getName().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
