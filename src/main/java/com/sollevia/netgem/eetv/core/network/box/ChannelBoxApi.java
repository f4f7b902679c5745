/*
 * Fetches the box's channel list through ChannelBoxService, asking for hidden channels too, and
 * converts each ChannelBoxResponse into a Channel, keeping the order the box returned. A non-2xx
 * status or any thrown error leaves the method as a NetgemException produced by BaseApi's
 * convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.ChannelApi;
import com.sollevia.netgem.eetv.core.network.box.request.GetChannelsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.ChannelBoxResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChannelBoxApi extends BaseApi implements ChannelApi {

    @Override
    public List<Channel> getChannels() throws NetgemException {
        try {
            final GetChannelsBoxRequest request = new GetChannelsBoxRequest().setAllowHidden(true);

            final Call<List<ChannelBoxResponse>> call = BoxRetrofitManager.getInstance().getChannelBoxService().getChannels(request.create());
            // execute() blocks the calling thread, so this method must not run on Android's main
            // thread.
            final Response<List<ChannelBoxResponse>> response = call.execute();

            if (response.isSuccessful()) {
                // The list is presized from the body; a null body throws here and is converted by
                // the catch below.
                final List<Channel> channels = new ArrayList<>(response.body().size());
                for (final ChannelBoxResponse channelBoxResponse : response.body()) {
                    channels.add(channelBoxResponse.toChannel());
                }
                return channels;
            } else
                throw new NetgemException();
        } catch (Throwable throwable) {
            // This also catches the plain NetgemException thrown for a non-2xx status, so that
            // exception goes through convertToNetgemException as well.
            throw convertToNetgemException(throwable);
        }
    }
}
