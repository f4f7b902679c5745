/*
 * Auto-refreshing loader that fetches hashtag events per channel from the Twitter API for a fixed
 * request and returns the list untouched.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;

import java.util.List;

public class GetHashTagChannelsEventsLoader extends AutoRefreshLoader<List<HashTagChannelEvents>> {

    private TwitterEventsRequest mRequest;

    public GetHashTagChannelsEventsLoader(Context context, TwitterEventsRequest request) {
        // Without an explicit delay, -1 is handed to AutoRefreshLoader, whereas the program and
        // timer loaders default to 0.
        this(context, request, -1);
    }

    public GetHashTagChannelsEventsLoader(Context context, TwitterEventsRequest request, long autoRefreshDelay) {
        super(context, autoRefreshDelay);
        mRequest = request;
    }

    @Override
    protected List<HashTagChannelEvents> doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getTwitterApi().getHashTagChannelsEvents(mRequest);
    }
}
