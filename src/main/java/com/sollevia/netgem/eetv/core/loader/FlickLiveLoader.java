/*
 * Passes a flick-live request to the live API in the background step and returns its Boolean
 * result unchanged, touching no other state.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;

public class FlickLiveLoader extends BaseLoader<Boolean> {

    FlickLiveRequest mRequest;

    public FlickLiveLoader(Context context, FlickLiveRequest request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getLiveApi().flickLive(mRequest);
    }
}
