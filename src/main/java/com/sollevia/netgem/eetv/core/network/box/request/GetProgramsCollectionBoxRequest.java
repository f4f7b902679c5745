/*
 * Splits a multi-channel programme query into one GetProgramBoxRequest per channel and holds them
 * as a list, which callers can read whole or as a sublist range. The live-programme factory looks
 * up each zap's channel and asks for one programme. The general factory reuses
 * GetProgramBoxRequest.create on the shared request, changing that request for each channel.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.network.request.GetLiveProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Box request for multiple programs using ids and zaps (1 program request per id)
 */
public class GetProgramsCollectionBoxRequest {

    /**
     * Left null when a live request has no zap list.
     */
    private List<GetProgramBoxRequest> programsRequests;

    public GetProgramsCollectionBoxRequest() {
    }

    public static GetProgramsCollectionBoxRequest create(GetLiveProgramsRequest getProgramsRequest) {
        GetProgramsCollectionBoxRequest request = new GetProgramsCollectionBoxRequest();
        List<Integer> channelsIds = getProgramsRequest.getChannelsZaps();
        if (channelsIds != null) {
            List<GetProgramBoxRequest> programsRequests = new ArrayList<>(channelsIds.size());
            for (int zap : channelsIds) {
                // Resolves the channel id for each zap through the shared ChannelsManager, then
                // requests a single programme with nb=1.
                Channel channel = ChannelsManager.INSTANCE.getChannelByZap(zap);
                programsRequests.add(GetProgramBoxRequest.create(channel.getId(), zap, 1));
            }
            request.programsRequests = programsRequests;
        }

        return request;
    }

    public static GetProgramsCollectionBoxRequest create(GetProgramsRequest getProgramsRequest) {
        GetProgramsCollectionBoxRequest request = new GetProgramsCollectionBoxRequest();
        List<Integer> channelsZaps = getProgramsRequest.getChannelsZaps();

        // Zaps take priority over channel ids; the id list is used only when the zap list is null.
        if (channelsZaps != null) {
            List<GetProgramBoxRequest> programsRequests = new ArrayList<>(channelsZaps.size());
            for (int channelId : channelsZaps) {
                // The caller's request is updated in place before each copy, so after the loop it
                // holds the last zap. Each built request copies the same remaining values, such as
                // the time window and channel id.
                getProgramsRequest.setChannelZap(channelId);
                programsRequests.add(GetProgramBoxRequest.create(getProgramsRequest));
            }
            request.programsRequests = programsRequests;
        } else {
            List<String> channelIds = getProgramsRequest.getChannelsIds();
            List<GetProgramBoxRequest> programsRequests = new ArrayList<>(channelIds.size());
            for (String channelId : channelIds) {
                // The same in-place update applies to channel ids, so the last id stays set on the
                // caller's request.
                getProgramsRequest.setChannelId(channelId);
                programsRequests.add(GetProgramBoxRequest.create(getProgramsRequest));
            }
            request.programsRequests = programsRequests;
        }
        return request;
    }

    public List<GetProgramBoxRequest> getProgramsRequests() {
        return programsRequests;
    }

    /**
     * Returns a view from start inclusive to end exclusive, following List.subList; for example,
     * (0, 2) gives the first two requests.
     */
    public List<GetProgramBoxRequest> getProgramsRequests(int start, int end) {
        return programsRequests.subList(start, end);
    }
}
