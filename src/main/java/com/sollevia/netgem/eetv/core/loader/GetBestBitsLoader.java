/*
 * Loads best-bit events for the given request from the Twitter API held by CoreManager. It returns
 * the list as it comes, without caching it in any manager or filtering it.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.network.request.TwitterBestBitsRequest;

import java.util.List;

public class GetBestBitsLoader extends BaseLoader<List<BestBitEvent>> {

    TwitterBestBitsRequest mRequest;

    public GetBestBitsLoader(Context context, TwitterBestBitsRequest request) {
        super(context);

        mRequest = request;
    }

    @Override
    protected List<BestBitEvent> doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getTwitterApi().getBestBits(mRequest);
    }
}
