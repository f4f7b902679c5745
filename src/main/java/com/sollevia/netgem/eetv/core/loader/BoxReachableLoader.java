/*
 * Loader that asks the pairing API whether the box at the given IP is reachable. If the check
 * throws, BaseLoader delivers null and keeps the exception for checkResponse.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;

public class BoxReachableLoader extends BaseLoader<Boolean> {

    private String mIp = "";

    public BoxReachableLoader(Context context, String ip) {
        super(context);
        mIp = ip;
    }

    @Override
    protected Boolean doLoadInBackground() {
        return CoreManager.getInstance().getPairingBoxApi().isBoxReachable(mIp);
    }
}
