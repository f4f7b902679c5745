/*
 * Loader that sends one named command, with its Bundle arguments, to the box through the live API
 * and delivers the OkHttp Response.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;
import android.os.Bundle;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;

import okhttp3.Response;

public class BoxCommandLoader extends AbstractAsyncTaskLoader<Response> {

    private Bundle mArgs = null;

    private String mAction;

    public BoxCommandLoader(Context context, Bundle args, String action) {
        super(context.getApplicationContext());
        mArgs = args;
        mAction = action;
    }

    @Override
    public Response loadInBackground() {
        try {
            return CoreManager.getInstance().getLiveApi().sendCommand(mAction, mArgs);
        } catch (NetgemException e) {
            e.printStackTrace();
        }

        return null;
    }
}
