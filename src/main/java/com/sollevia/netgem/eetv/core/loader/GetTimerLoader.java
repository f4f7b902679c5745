/*
 * Fetches one timer for the given request from the timers API and returns it directly. Unlike the
 * list loader, it does not touch TimersManager.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.GetTimerRequest;

public class GetTimerLoader extends BaseLoader<Timer> {

    private GetTimerRequest mRequest;

    public GetTimerLoader(final Context context, final GetTimerRequest request) {

        super(context);

        mRequest = request;
    }

    @Override
    protected Timer doLoadInBackground() throws Exception {

        return CoreManager.getInstance().getTimersApi().getTimer(mRequest);
    }
}
