/*
 * Sends a key id request to the remote API's repeat-key keep-alive call and returns its boolean
 * result; it holds no state beyond the request.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;

public class KeepKeySessionAliveLoader extends BaseLoader<Boolean> {

    KeyIdRequest mRequest;

    public KeepKeySessionAliveLoader(Context context, KeyIdRequest request) {
        super(context);

        mRequest = request;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getRemoteApi().keepAliveRepeatKey(mRequest);
    }
}
