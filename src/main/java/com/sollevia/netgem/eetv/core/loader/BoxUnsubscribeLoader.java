/*
 * Loader that calls PairingBoxApi's static unsubscribe from box events and delivers its Response;
 * it passes only the application context to its superclass.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.network.pairing.PairingBoxApi;

import okhttp3.Response;

public class BoxUnsubscribeLoader extends AbstractAsyncTaskLoader<Response> {

    public BoxUnsubscribeLoader(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public Response loadInBackground() {
        return PairingBoxApi.UnsubscribeToBoxEvents();
    }
}
