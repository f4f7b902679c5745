/*
 * Retrofit declaration of three endpoints. Each POSTs a JSON request body and parses the reply
 * into a response type whose own methods build the models that TwitterCloudApi returns. The paths
 * are relative and resolve against the base URL of the Retrofit instance that creates the service.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.request.TwitterEventsRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetBestBitsEventsResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetHashTagChannelsEventsResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.GetTopTrendingEventsForChannelsResponse;
import com.sollevia.netgem.eetv.core.network.request.TwitterBestBitsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TwitterCloudService {

    @POST("telecastId")
    Call<GetHashTagChannelsEventsResponse> getHashTagChannelsEvents(
            @Body TwitterEventsRequest twitterEventsRequest);

    /**
     * TwitterTopEventRequest is serialised with the keys Market and Max. For example, market "m1"
     * with max 10 gives {"Market":"m1","Max":10}.
     */
    @POST("top")
    Call<GetTopTrendingEventsForChannelsResponse> getTrendingChannelsEvents(
            @Body TwitterTopEventRequest twitterTopEventRequest);

    @POST("bestbit")
    Call<GetBestBitsEventsResponse> getBestBits(
            @Body TwitterBestBitsRequest twitterBestBitsRequest);

}
