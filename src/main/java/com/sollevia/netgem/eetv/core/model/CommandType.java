/*
 * Enumerates command kinds, each with a name, a drawable and a flag saying whether it is user
 * managed. findByName maps a received name back to its constant.
 */
package com.sollevia.netgem.eetv.core.model;

import android.support.annotation.DrawableRes;

import com.sollevia.netgem.eetv.core.R;

public enum CommandType {
    CREATE_TIMER("CreateTimer", R.drawable.ic_req_list_rec, true),
    /**
     * The lookup name here differs from the constant: REMOVE_TIMER is found only by
     * "RemoveTimerOrRecord".
     */
    REMOVE_TIMER("RemoveTimerOrRecord", R.drawable.ic_req_list_delete, true),
    CREATE_SERIES_TIMER("CreateSeriesTimer", R.drawable.ic_req_list_series_rec, true),
    REMOVE_SERIES_TIMER("RemoveSeriesTimer", R.drawable.ic_req_list_delete, true),
    START_RECORD("StartRecord", R.drawable.flag_record, false),
    STOP_RECORD("StopRecord", R.drawable.flag_record, false),
    COMPLETE_RECORD("CompleteRecord", R.drawable.flag_record, false),
    /**
     * UNSKIP_TIMER is found only by "UnskipEpisodeInSeriesTimer", not by its constant name.
     */
    UNSKIP_TIMER("UnskipEpisodeInSeriesTimer",  R.drawable.ic_req_list_series_rec, true),
    PAIRING_LIST_CHANGED("PairingListChanged", R.drawable.flag_record, false);

    private String mName;
    @DrawableRes
    private int mIcon;
    private boolean mIsUserManaged;

    CommandType(final String name, @DrawableRes final int icon, final boolean isUserManaged) {
        this.mName = name;
        this.mIcon = icon;
        this.mIsUserManaged = isUserManaged;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isUserManaged() {
        return mIsUserManaged;
    }

    /**
     * Checks constants in declaration order with an exact, case-sensitive match. An unknown or
     * null name returns null, so callers must handle a null result.
     */
    public static CommandType findByName(final String name) {
        for (CommandType commandType : CommandType.values()) {
            if (commandType.getName().equals(name)) {
                return commandType;
            }
        }
        return null;
    }

}
