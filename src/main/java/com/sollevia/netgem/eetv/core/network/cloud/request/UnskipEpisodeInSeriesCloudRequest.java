/*
 * Builds the body for restoring a skipped episode in a series timer. create fixes the command name
 * and target and copies the programme id and series timer id from an UnskipOccurrenceRequest.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;

public class UnskipEpisodeInSeriesCloudRequest {

    /**
     * Command name and destination written into every body built by create.
     */
    private static final String TYPE = "UnskipEpisodeInSeriesTimer";
    private static final String TARGET = "Stb";

    private String type;
    private String target;
    private long seriesTimerId;
    private String programId;
    private String force;

    public static UnskipEpisodeInSeriesCloudRequest create(UnskipOccurrenceRequest request) {
        UnskipEpisodeInSeriesCloudRequest params = new UnskipEpisodeInSeriesCloudRequest();

        params.type = TYPE;
        params.target = TARGET;
        params.programId = request.getProgramId();
        params.seriesTimerId = request.getSeriesTimerId();
        params.force = request.getType();
        return params;
    }
}
