/*
 * Switches the box to the given channel number through the live API's go-to-channel call and
 * returns its boolean result; exceptions are passed on.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;

public class ZapLoader extends BaseLoader<Boolean> {
    private int mChan;

    /**
     * Constructor
     *
     * @param context
     * @param chan
     */
    public ZapLoader(Context context, int chan) {
        super(context);
        mChan = chan;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getLiveApi().goToChannel(mChan);
    }

}
