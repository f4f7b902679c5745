/*
 * Fetches the GCM token through GcmTokenHelper using the loader's context and returns it as the
 * result; it takes no request.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.GcmTokenHelper;

public class GcmTokenLoader extends BaseLoader<String> {

    public GcmTokenLoader(Context context) {
        super(context);
    }

    @Override
    protected String doLoadInBackground() throws Exception {
        return GcmTokenHelper.getGcmToken(getContext());
    }
}
