/*
 * Sends the unskip-occurrence request stored at construction to the timers API and returns the
 * MasterUnskipEpisodeCommand it yields; any exception from the call is passed on to the base
 * loader.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.MasterUnskipEpisodeCommand;
import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

public class UnskipOccurrenceLoader extends BaseLoader<MasterUnskipEpisodeCommand> {

    private UnskipOccurrenceRequest mRequest;

    public UnskipOccurrenceLoader(Context context, UnskipOccurrenceRequest request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected MasterUnskipEpisodeCommand doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getTimersApi().unskipOccurrence(mRequest);
    }
}
