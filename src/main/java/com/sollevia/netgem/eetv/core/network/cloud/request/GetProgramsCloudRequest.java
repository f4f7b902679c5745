/*
 * Converts a GetProgramsRequest into its wire form for a programme query. create copies the
 * template, grouping, channel list, container, force flag and series id, and formats the time
 * window as zone-less local timestamps. The start of the window is required, while the end is
 * optional. The chained setters allow direct construction or later changes.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GetProgramsCloudRequest {

    /**
     * Has no zone designator, so timestamps are written in the default time zone of the
     * SimpleDateFormat built in create.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private String from;
    private String to;
    private String seriesId;
    private List<String> channelIds;
    private String template;
    private String groupBy;
    private boolean force;
    private GetProgramsRequest.Container container;

    public String getGroupBy() {
        return groupBy;
    }

    public GetProgramsCloudRequest setGroupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public boolean getForce() {
        return force;
    }

    public GetProgramsCloudRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public GetProgramsCloudRequest setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getTo() {
        return to;
    }

    public GetProgramsCloudRequest setTo(String to) {
        this.to = to;
        return this;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public GetProgramsCloudRequest setSeriesId(String seriesId) {
        this.seriesId = seriesId;
        return this;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public GetProgramsCloudRequest setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public GetProgramsCloudRequest setTemplate(String template) {
        this.template = template;
        return this;
    }

    public GetProgramsRequest.Container getContainer() {
        return container;
    }

    public GetProgramsCloudRequest setContainer(GetProgramsRequest.Container container) {
        this.container = container;
        return this;
    }

    public static GetProgramsCloudRequest create(GetProgramsRequest request) {
        GetProgramsCloudRequest params = new GetProgramsCloudRequest();
        // Created per call because SimpleDateFormat is not thread-safe; Locale.UK fixes digit and
        // calendar conventions.
        final SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT, Locale.UK);

        params.setTemplate(request.getTemplate());
        params.setGroupBy(request.getGroupBy());
        // The channel id list is stored by reference, so changes the caller makes to it after
        // create also change this body.
        params.setChannelIds(request.getChannelsIds());
        params.setContainer(request.getContainer());
        params.setForce(request.isForced());
        // The start time is formatted with no null check, so it must be present; a null start
        // makes format throw a NullPointerException.
        params.setFrom(inputFormat.format(request.getStartTime()));
        // The end time is optional: when it is null, the to field is simply left null.
        if (request.getEndTime() != null) {
            params.setTo(inputFormat.format(request.getEndTime()));
        }
        params.setSeriesId(request.getSeriesId());

        return params;
    }

}
