/*
 * Loader typed for InfoBoxResponse that takes only a context; its background step makes no call
 * and returns null.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;

public class GetBoxInfoLoader extends BaseLoader<InfoBoxResponse> {


    public GetBoxInfoLoader(final Context context) {
        super(context);
    }

    @Override
    protected InfoBoxResponse doLoadInBackground() throws Exception {
        return null;
    }
}
