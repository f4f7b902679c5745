/*
 * Retrofit endpoint that POSTs a query map to api/v2/device/list and parses the reply as a list of
 * ChannelBoxResponse.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.network.box.response.ChannelBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PairingListBoxService {

    @POST("api/v2/device/list")
    Call<List<ChannelBoxResponse>> getChannels(@QueryMap Map<String, String> request);

}
