/*
 * Builds the body for a recordings query, starting from fixed defaults for status type, type,
 * template and output container. create can narrow the query to a set of channels and swap in a
 * caller-supplied template.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;

public class GetRecordingsCloudRequest {

    /**
     * Defaults sent whenever create does not override them; only template can be replaced from the
     * request.
     */
    private String statusType = "Schedule";
    private String type = "Pvr";
    private String template = "eetv";
    private String channelId;
    private Container container;

    /**
     * Every instance gets a container asking for JSON output with credits included.
     */
    public GetRecordingsCloudRequest() {
        this.container = new Container();
    }

    public static GetRecordingsCloudRequest create(GetRecordingsRequest request) {
        GetRecordingsCloudRequest getRecordingsCloudRequest = new GetRecordingsCloudRequest();
        // The channel ids are joined with commas, so a list of "101" and "102" becomes "101,102".
        // A null or empty list leaves channelId null, which puts no channel filter on the query.
        if (request.getChannelsIds() != null && !request.getChannelsIds().isEmpty()) {
            getRecordingsCloudRequest.channelId = TextUtils.join(",", request.getChannelsIds());
        }
        // A null template keeps the default, so only a non-null value replaces it.
        if (request.getTemplate() != null) {
            getRecordingsCloudRequest.template = request.getTemplate();
        }
        return getRecordingsCloudRequest;
    }

    private class Container {
        private String outputFormat;
        private String withCredits;

        private Container() {
            outputFormat = "json";
            withCredits = "true";
        }
    }
}
