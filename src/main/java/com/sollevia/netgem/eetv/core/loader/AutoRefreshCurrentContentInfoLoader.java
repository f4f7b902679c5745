/*
 * Loader that fetches the box's current live content through CoreManager's live API, optionally
 * reloading on a timer via AutoRefreshLoader.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;

public class AutoRefreshCurrentContentInfoLoader extends AutoRefreshLoader<CurrentContentBoxResponse.Content> {

    public AutoRefreshCurrentContentInfoLoader(Context context, int autoRefreshDelay) {
        super(context.getApplicationContext(), autoRefreshDelay);
    }

    public AutoRefreshCurrentContentInfoLoader(Context context) {
        // -1 is not positive, so this loader loads once and never reschedules.
        super(context.getApplicationContext(), -1);
    }

    @Override
    protected CurrentContentBoxResponse.Content doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getLiveApi().getCurrentProgram();
    }
}
