/*
 * Retrofit service with a single GET that returns the cloud channel list as parsed responses.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.response.ChannelCloudResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChannelCloudService {

   @GET("ntgchannel")
   Call<List<ChannelCloudResponse>> getChannels();
}
