/*
 * Fetches hashtag channel events, trending events per channel and best-bit events from the
 * TwitterCloudService held by CloudRetrofitManager. Each method posts its request synchronously.
 * It then turns the response body into model objects using the body's own conversion method.
 * Errors are passed through convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.TrendingEvent;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.TwitterApi;
import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetBestBitsEventsResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetHashTagChannelsEventsResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetTopTrendingEventsForChannelsResponse;
import com.sollevia.netgem.eetv.core.network.request.TwitterBestBitsRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TwitterCloudApi extends BaseApi implements TwitterApi {

    @Override
    public List<HashTagChannelEvents> getHashTagChannelsEvents(TwitterEventsRequest request) throws NetgemException {
        try {
            Call<GetHashTagChannelsEventsResponse> call =
                    CloudRetrofitManager.getInstance().getTwitterService().getHashTagChannelsEvents(request);
            Response<GetHashTagChannelsEventsResponse> response = call.execute();

            // A non-2xx reply leaves the body null. The resulting exception is caught below and
            // converted, so callers see a NetgemException.
            return response.body().toHashTagChannelEventsList();

        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public HashMap<String, TrendingEvent> getTrendingEventsForChannel(TwitterTopEventRequest request)
            throws NetgemException {
        HashMap<String, TrendingEvent> trendingEventMap;

        // A missing service is not an error here: the method returns an empty map, while the other
        // two methods call the service without this check.
        if (CloudRetrofitManager.getInstance().getTwitterService() != null) {
            try {
                Call<GetTopTrendingEventsForChannelsResponse> call =
                        CloudRetrofitManager.getInstance().getTwitterService()
                                .getTrendingChannelsEvents(request);
                Response<GetTopTrendingEventsForChannelsResponse> response = call.execute();

                // The body's toTrendingEventMap() builds the map that is returned, keyed by
                // String.
                trendingEventMap = response.body().toTrendingEventMap();

            } catch (Exception e) {
                throw convertToNetgemException(e);
            }
        } else {
            trendingEventMap = new HashMap<>(0);
        }

        return trendingEventMap;
    }

    @Override
    public List<BestBitEvent> getBestBits(TwitterBestBitsRequest request) throws NetgemException {
        try {
            Call<GetBestBitsEventsResponse> call =
                    CloudRetrofitManager.getInstance().getTwitterService().getBestBits(request);
            Response<GetBestBitsEventsResponse> response = call.execute();

            // Only IOException is caught here. A null body from a non-2xx reply raises a
            // NullPointerException, which reaches the caller without conversion.
            return response.body().toBestBitEvents();

        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }
}
