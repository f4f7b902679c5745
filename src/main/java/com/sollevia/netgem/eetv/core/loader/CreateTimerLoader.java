/*
 * Loader typed to ConflictTimersData that stores the given CreateTimerRequest. Its background step
 * returns null, so every delivered result is null and checkResponse never throws.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.model.ConflictTimersData;
import com.sollevia.netgem.eetv.core.network.request.CreateTimerRequest;

public class CreateTimerLoader extends BaseLoader<ConflictTimersData> {

    private CreateTimerRequest mRequest;

    public CreateTimerLoader(Context context, CreateTimerRequest request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected ConflictTimersData doLoadInBackground() throws Exception {
        return null;
    }

}
