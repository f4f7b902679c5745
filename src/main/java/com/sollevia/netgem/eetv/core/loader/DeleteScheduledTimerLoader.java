/*
 * Deletes a scheduled timer through the timers API and can then reload all timers into
 * TimersManager. The returned boolean is the deletion result alone, and a failed reload is only
 * printed.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;

import java.util.List;

public class DeleteScheduledTimerLoader extends BaseLoader<Boolean> {

    private DeleteScheduledTimerRequest mRequest;

    /**
     * Requests the reload after a delete. The shorter constructor leaves it false, so no reload
     * happens.
     */
    private boolean mUpdateList;

    public DeleteScheduledTimerLoader(final Context context, final DeleteScheduledTimerRequest request) {

        this(context, request, false);
    }

    public DeleteScheduledTimerLoader(
            final Context context, final DeleteScheduledTimerRequest request, final boolean updateList) {

        super(context);

        mRequest = request;
        mUpdateList = updateList;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {

        final boolean isDeleted = CoreManager.getInstance().getTimersApi().deleteScheduledTimer(mRequest);

        // All three conditions must hold: the in-home state is checked first, then a true
        // deletion, then the flag. Outside home the reload is skipped even when the flag is set.
        if (BoxHelper.isInHome() && isDeleted && mUpdateList) {
            final List<Timer> timers;
            try {
                timers = CoreManager.getInstance().getTimersApi().getTimers(new GetTimersRequest());
                TimersManager.INSTANCE.setTimers(timers);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return isDeleted;
    }
}
