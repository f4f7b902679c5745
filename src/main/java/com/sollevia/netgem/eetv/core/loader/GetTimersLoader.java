/*
 * Auto-refreshing loader that reads all timers for the request and stores them in TimersManager
 * before returning them, so each load replaces the cached timer list.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;

import java.util.List;

public class GetTimersLoader extends AutoRefreshLoader<List<Timer>> {

    private GetTimersRequest mRequest;

    public GetTimersLoader(final Context context, final GetTimersRequest request) {
        this(context, request, 0);
    }

    public GetTimersLoader(final Context context, final GetTimersRequest request, final long refreshDelay) {

        super(context, refreshDelay);

        mRequest = request;
    }

    @Override
    protected List<Timer> doLoadInBackground() throws Exception {

        final List<Timer> timers = CoreManager.getInstance().getTimersApi().getTimers(mRequest);

        // The list is handed to the manager even when it is null or empty, with no check, unlike
        // the command loader.
        TimersManager.INSTANCE.setTimers(timers);

        return timers;
    }
}
