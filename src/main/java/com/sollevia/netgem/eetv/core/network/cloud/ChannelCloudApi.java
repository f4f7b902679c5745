/*
 * Fetches the cloud channel list synchronously through the shared Retrofit manager and converts
 * each channel response into a Channel model, rethrowing any failure as a NetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.ChannelApi;
import com.sollevia.netgem.eetv.core.network.cloud.response.ChannelCloudResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChannelCloudApi extends BaseApi implements ChannelApi {

	@Override
	public List<Channel> getChannels() throws NetgemException {
		try {
			final Call<List<ChannelCloudResponse>> call = CloudRetrofitManager.getInstance().getChannelService().getChannels();
			// execute runs the call on the current thread, so this method blocks and must not run
			// on the Android main thread.
			final Response<List<ChannelCloudResponse>> response = call.execute();
			// Returns null, not an empty list, when the response is unsuccessful or its body is
			// null or empty, so callers must check for null.
			List<Channel> results = null;

			if (response.isSuccessful()) {
				final List<ChannelCloudResponse> channelCloudResponses = response.body();
				if (channelCloudResponses != null && !channelCloudResponses.isEmpty()) {
					results = new ArrayList<>(channelCloudResponses.size());
					for (final ChannelCloudResponse channelCloudResponse : channelCloudResponses) {
						results.add(channelCloudResponse.toChannel());
					}
				}
			}

			return results;
		} catch (Exception e) {
			throw convertToNetgemException(e);
		}
	}
}
