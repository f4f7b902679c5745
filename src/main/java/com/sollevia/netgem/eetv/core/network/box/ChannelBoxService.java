/*
 * Declares the single GET call that lists channels; each map entry from
 * GetChannelsBoxRequest.create is sent as a query parameter.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.network.box.response.ChannelBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ChannelBoxService {

    @GET("Live/Channels/getList")
    Call<List<ChannelBoxResponse>> getChannels(@QueryMap Map<String,String> request);

}
